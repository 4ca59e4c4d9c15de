/*
 * Stand-in for the torrent download plugin (outside the app, not available): keeps the tasks it
 * is given. A task is finished (state 2) once its file is in its save folder, else running. A
 * torrent it has been given stays known after its task stops.
 */
package thunder;

import com.galvivo.plugin.provider.IThunderProvider;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import task.TaskInfo;

public class ThunderPlugin implements IThunderProvider {
    private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();
    private final Map<String, TaskInfo> torrents = new ConcurrentHashMap<>();

    @Override
    public TaskInfo getTorrentInfo(String hash) {
        return torrents.get(hash);
    }

    @Override
    public void stopTask(String hash) {
        tasks.remove(hash);
    }

    @Override
    public void startTask(String hash, String fileName, String url, String savePath, String cookies) {
        TaskInfo task = new TaskInfo(hash, fileName, url, savePath, TaskInfo.RUNNING);
        tasks.put(hash, task);
        torrents.put(hash, task);
    }

    @Override
    public String getDownloadSavePath(String hash) {
        TaskInfo task = tasks.get(hash);
        return task == null ? null : new File(task.savePath, task.fileName).getPath();
    }

    @Override
    public TaskInfo queryTask(String hash) {
        TaskInfo task = tasks.get(hash);
        if (task == null) return null;
        boolean done = new File(task.savePath, task.fileName).isFile();
        return new TaskInfo(hash, task.fileName, task.url, task.savePath, done ? TaskInfo.FINISHED : TaskInfo.RUNNING);
    }
}
