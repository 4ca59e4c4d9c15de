/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): danmaku data read from a stream.
 */
package source;

import java.io.InputStream;

public class StreamDataSource {
    private final InputStream stream;

    public StreamDataSource(InputStream stream) {
        this.stream = stream;
    }

    public InputStream getStream() {
        return stream;
    }
}
