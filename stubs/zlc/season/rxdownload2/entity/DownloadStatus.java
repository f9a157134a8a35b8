// Stand-in for RxDownload (zlc.season.rxdownload2): how much of a download has arrived.
package zlc.season.rxdownload2.entity;

/**
 * Unlike RxDownload's class, this stub lacks the chunked flag and the percent helpers.
 */
public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
