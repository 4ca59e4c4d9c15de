/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): a danmaku source that cannot be read.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
