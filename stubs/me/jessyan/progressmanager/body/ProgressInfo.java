/* Stand-in for ProgressManager's ProgressInfo: bytes so far, content length, and whether the transfer finished. */
package me.jessyan.progressmanager.body;

public class ProgressInfo {
    private final long currentBytes;
    private final long contentLength;
    private final boolean finish;

    public ProgressInfo(long currentBytes, long contentLength, boolean finish) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.finish = finish;
    }

    public long getCurrentbytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    /** 0..100 from the bytes; -1 when the content length is unknown (0 or less). */
    public int getPercent() {
        if (contentLength <= 0) {
            return -1;
        }
        return (int) Math.max(0, Math.min(100, currentBytes * 100 / contentLength));
    }

    public boolean isFinish() {
        return finish;
    }
}
