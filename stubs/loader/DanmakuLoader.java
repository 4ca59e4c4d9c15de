/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): loads a danmaku source.
 */
package loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.IllegalDataException;
import source.StreamDataSource;

public interface DanmakuLoader {
    void load(InputStream stream) throws IllegalDataException;

    StreamDataSource getDataSource();
}
