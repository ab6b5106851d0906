/*
 * Keeps the state of one block of a file requested from a peer: its sequence number, size, the
 * peer it went to, and whether it has arrived. Before each request, canRetry checks that the retry
 * limit has not been reached and that the block was never requested or its last request is more
 * than 60 seconds old. When that check sees a timeout, it gives back a download slot to
 * SlotManager. setStartTime records each new attempt. setIsDownloadedTrue marks the block done and
 * reports its sequence number to the owning Partioner.
 */
package com.sb.platform.core.downloadnew;

public class Partition {
    private static byte TIME_OUT_DURATION_IN_SEC = 60;  // peer response timeout
    private static int MAX_RETRY_COUNT = 1000;  // peer retry limit
    private int sequenceNumber;
    private String filePath;
    private String fileName;
    private String requestedTo;
    private int blockSize;
    private long fileSize;
    private PacketData packetData;
    /**
     * Zero means no request has been timed yet, which isFirstTryOrTimedOut treats as free to send.
     */
    private long startTime = 0;
    /**
     * Starts at 1 and rises once per setStartTime, so canRetry turns false once setStartTime has
     * run 999 times.
     */
    private int retryCount = 1;
    private boolean isDownloaded;
    private Partioner partioner;
    
    public Partition(int sequenceNumber, String filePath, String fileName, String peerid, int blockSize, long fileSize, Partioner partioner){
        this.sequenceNumber = sequenceNumber;
        this.filePath = filePath;
        this.requestedTo = peerid;
        this.blockSize = blockSize;
        this.fileSize = fileSize;
        this.isDownloaded = false;
        this.fileName = fileName;
        this.partioner = partioner;
    }
    
    public long getFileSize() {
        return fileSize;
    }

    public int getSize(){
        return blockSize;
    }
    
    public boolean isDownloaded(){
        return isDownloaded;
    }
    
    public String getFileName(){
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public PacketData getPacketData() {
        return packetData;
    }

    public void setPacketData(PacketData packetData) {
        this.packetData = packetData;
    }

    public String getRequestedTo() {
        return requestedTo;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }
    
    /**
     * Counts an attempt and stamps its start; isFirstTryOrTimedOut measures the timeout against
     * this stamp.
     */
    public synchronized void setStartTime(){
        retryCount++;
        startTime = System.currentTimeMillis();
    }
    
    /**
     * Because && short-circuits, isFirstTryOrTimedOut (and its slot release) runs only while
     * retryCount is below MAX_RETRY_COUNT.
     */
    public boolean canRetry(){
        return (retryCount < MAX_RETRY_COUNT) && isFirstTryOrTimedOut();
    }
    
    public boolean isFirstTryOrTimedOut(){
        if(startTime!=0){
            long stopTime = System.currentTimeMillis();
            // Integer division truncates to whole seconds, so a timeout needs at least 61000 ms:
            // 60999 ms gives 60 and is not timed out, while 61000 ms gives 61.
            long elapsedTime = (stopTime - startTime)/1000; // in seconds
            if(elapsedTime > TIME_OUT_DURATION_IN_SEC){
                // A timed-out request returns one download slot before the block is offered again.
                SlotManager.getSlotManager().releaseDownloadSlot();
                return true;
            }
        }else return true;
        return false;
    }
    
    public void setIsDownloadedTrue(){
        isDownloaded = true;
        // Reports the sequence number to the Partioner passed in at construction, which must be
        // non-null here.
        partioner.raiseDownloadedCount(sequenceNumber);
    }

    @Override
    public String toString() {
        return "Partition [sequenceNumber=" + sequenceNumber
                + ", retryCount=" + retryCount + ", blockSize=" + blockSize
                + ", fileSize=" + fileSize + ", isDownloaded=" + isDownloaded
                + ", fileName=" + fileName + "]";
    }

    public int getRetryCount(){
        return retryCount;
    }
}
