/*
 * Turns one byte array into another, with the integer mode choosing the transform.
 */
package app.contract;

public interface ByteProcessor {
    byte[] process(byte[] input, int mode);
}
