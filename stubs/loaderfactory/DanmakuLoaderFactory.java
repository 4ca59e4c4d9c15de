/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): gives the loader of a danmaku format.
 */
package loaderfactory;

import java.io.InputStream;

import loader.DanmakuLoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import source.StreamDataSource;

public class DanmakuLoaderFactory {
    public static final String DEFAULT_TAG = "bili";

    public static DanmakuLoader create(String tag) {
        return new DanmakuLoader() {
            private StreamDataSource source;

            @Override
            public void load(InputStream stream) throws IllegalDataException {
                if (stream == null) throw new IllegalDataException("no stream", null);
                source = new StreamDataSource(stream);
            }

            @Override
            public StreamDataSource getDataSource() {
                return source;
            }
        };
    }
}
