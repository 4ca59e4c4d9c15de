/*
 * Groups the engine's status codes with fall-through cases; any code not listed, such as 0, 6 or
 * -5, reaches the default and returns 0.
 */
package app.task;

/**
 * Maps the engine's status to 1 active, 2 paused, 3 ended (failed, finished or cancelled), or 0.
 */
public class DownloadStatusHelper {
    public static int mapStatus(int status) {
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 11:
                return 1;
            case -2:
                return 2;
            case -1:
            case -3:
            case -4:
                return 3;
            default:
                return 0;
        }
    }
}
