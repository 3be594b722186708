package com.obrevo.file_transfer;

/**
 * The state of one transfer as handed to its listener: how far it has got and, after a failure,
 * why.
 */
public class Progress {
    public String tag;
    public String url;
    public String filePath;
    /**
     * 0 to 1; stays 0 while the total size is unknown, and is 1 once the file is complete.
     */
    public float fraction;
    /**
     * -1 while the server has not told the size.
     */
    public long totalSize = -1;
    public long currentSize;
    public Throwable exception;

    @Override
    public String toString() {
        return "Progress{tag=" + tag + ", url=" + url + ", filePath=" + filePath + ", fraction=" + fraction
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize
                + (exception == null ? "" : ", exception=" + exception) + "}";
    }
}
