/*
 * Shows a message-only dialog, with both buttons hidden, while TorrentResolver resolves a torrent
 * hash. It then starts a download task or hands an existing one on for playback. startDownload and
 * playOrDownload each pass a callback whose onResolved, onSuccess and onFailure branches drive the
 * provider, open the download screen or player, and dismiss the dialog. Both flows use the
 * provider field, which is assigned only in initView.
 */
package app.download.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galvivo.module.download.FragmentThunder;
import com.galvivo.module.player.HorizontalPlayerActivity;
import com.galvivo.plugin.provider.IThunderProvider;
import com.galvivo.views.CommonDialog;
import com.galvivo.views.widgets.ToastHelper;

import provider.ProviderManager;

import torrent.TorrentResolver;

import util.FileUtil;

import task.TaskInfo;

public class DownloadDialog extends CommonDialog implements CommonDialog.OnFinishListener {
    private IThunderProvider provider;

    public DownloadDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onFinish(boolean success) {
        dismiss();
    }

    @Override
    protected void initView() {
        this.provider = (IThunderProvider) ProviderManager.getInstance().getProvider(IThunderProvider.class);
        super.initView();
        setTitleText("下载提示");
        setMessageText("正在获取下载信息…");
        // Registering itself means any finish event from the base dialog, successful or not,
        // dismisses it.
        setOnFinishListener(this);
        // 8 is View.GONE, so both buttons are removed from the layout and the dialog closes only
        // through dismiss calls or the finish listener.
        this.binding.cancelButton.setVisibility(8);
        this.binding.confirmButton.setVisibility(8);
    }

    /**
     * Returns the source URL of the torrent the provider has resolved, or null when it knows none.
     */
    private String loadTorrentInfo(String hash) {
        TaskInfo info = provider.getTorrentInfo(hash);
        return info == null ? null : info.url;
    }

    public void startDownload(String hash, final String fileName, final String sourceUrl, final String savePath, final String cookies) {
        TorrentResolver.getInstance().resolve(true, hash, new TorrentResolver.Callback() {
            @Override
            public boolean onResolved(String hash) {
                // A missing media file only raises a warning, and the task is still started.
                if (!TorrentResolver.hasMediaFile(hash)) {
                    ToastHelper.show("未检测到媒体文件！");
                }
                // Any existing task for the hash is stopped before a new one is started with the
                // chosen URL.
                provider.stopTask(hash);
                String url = sourceUrl;
                // Magnet links and missing URLs are replaced by the resolved torrent info
                if (TextUtils.isEmpty(sourceUrl) || sourceUrl.startsWith("magnet:?")) {
                    url = loadTorrentInfo(hash);
                    // Without resolved info the given URL is kept.
                    if (TextUtils.isEmpty(url)) {
                        url = sourceUrl;
                    }
                }
                provider.startTask(hash, fileName, url, savePath, cookies);
                FragmentThunder.open(getContext());
                dismiss();

                return true;
            }

            @Override
            public void onSuccess(String hash) {
                super.onSuccess(hash);
                dismiss();
                // Unlike onResolved, this branch passes the caller's sourceUrl unchanged, even a
                // magnet link, and dismisses before starting the task.
                provider.startTask(hash, fileName, sourceUrl, savePath, cookies);
                FragmentThunder.open(getContext());
            }

            @Override
            public void onFailure(String hash, String message) {
                super.onFailure(hash, message);
                // On failure the dialog closes and a toast reports the torrent error, and no task
                // is started.
                dismiss();
                ToastHelper.show("下载种子出错！");

            }
        });
    }

    /**
     * Returns this so callers can chain calls after showing.
     */
    public DownloadDialog showDialog() {
        show();
        return this;
    }

    public void playOrDownload(String hash) {
        TorrentResolver.getInstance().resolve(false, hash, new TorrentResolver.Callback() {
            // Holds the hash from onResolved.
            private String hash;

            @Override
            public boolean onResolved(String hash) {
                this.hash = hash;
                String path = provider.getDownloadSavePath(hash);
                TaskInfo task = provider.queryTask(hash);
                int state = task.getState();
                // Only task state 2 is passed to DownloadTaskHelper as success, and every other
                // state passes false.
                boolean success = state == 2;
                DownloadTaskHelper.handleTask(getContext(), success, this.hash, path);
                dismiss();
                return true;
            }

            @Override
            public void onSuccess(String hash) {
                super.onSuccess(hash);
                dismiss();
                // The player opens with the hash and the file path that FileUtil derives from it.
                HorizontalPlayerActivity.start(getContext(), hash, FileUtil.getFilePath(hash));
            }

            @Override
            public void onFailure(String hash, String message) {
                super.onFailure(hash, message);
                // Failure here only closes the dialog and shows no message.
                dismiss();

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
