/*
 * Mutable holder for the progress of one transfer, with a plain getter and setter per field and no
 * check tying current values to their totals.
 */
package zenrarex.com.flyingfile.wifidirect.model;

/**
 * Progress of one transfer: current file, files and bytes done of the totals, files skipped.
 */
public class WifiDirectFileTransferStatus {
    /**
     * Null until setStrFileName is called; the numeric fields start at zero.
     */
    private String StrFileName;
    private int nCurrentSendCount = 0;
    private int nTotalSendCount = 0;
    /**
     * Byte counts are longs, so a file or total larger than the int range still fits.
     */
    private long nCurrentSendSize = 0;
    private long nTotalSendSize = 0;
    /**
     * Files skipped are counted apart from nCurrentSendCount.
     */
    private int nJumpSendCount = 0;

    public String getStrFileName() {
        return StrFileName;
    }

    public void setStrFileName(String strFileName) {
        StrFileName = strFileName;
    }

    public int getnCurrentSendCount() {
        return nCurrentSendCount;
    }

    public void setnCurrentSendCount(int nCurrentSendCount) {
        this.nCurrentSendCount = nCurrentSendCount;
    }

    public int getnTotalSendCount() {
        return nTotalSendCount;
    }

    public void setnTotalSendCount(int nTotalSendCount) {
        this.nTotalSendCount = nTotalSendCount;
    }

    public long getnCurrentSendSize() {
        return nCurrentSendSize;
    }

    public void setnCurrentSendSize(long nCurrentSendSize) {
        this.nCurrentSendSize = nCurrentSendSize;
    }

    public long getnTotalSendSize() {
        return nTotalSendSize;
    }

    public void setnTotalSendSize(long nTotalSendSize) {
        this.nTotalSendSize = nTotalSendSize;
    }

    public int getnJumpSendCount() {
        return nJumpSendCount;
    }

    public void setnJumpSendCount(int nJumpSendCount) {
        this.nJumpSendCount = nJumpSendCount;
    }
}
