/*
 * Reports a throwable together with a string that describes where it happened.
 */
package app.report;

public interface ErrorReporter {
    void report(Throwable throwable, String context);
}
