package entities;

/**
 * A download request added to or removed from the SDK.
 */
public class DownloadRequest {
}
