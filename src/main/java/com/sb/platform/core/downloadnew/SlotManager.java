/*
 * Counts download and upload slots in use for the whole process, through one shared instance from
 * getSlotManager. Each lock call takes a slot if the count is under 100 and returns -1 otherwise.
 * Release calls give slots back. Partition releases a download slot when a request times out.
 */
package com.sb.platform.core.downloadnew;

import java.util.concurrent.atomic.AtomicInteger;

public class SlotManager {
  private static volatile SlotManager slotManager;
  private static int MAX_DOWNLOAD_SLOT = 100;
  public static int MAX_UPLOAD_SLOT = 100;
  public static int MAX_UPLOAD_THREAD_COUNT = 10;
  public static int CORE_POOL_SIZE = 10;

  private int downloadSlotSemaphore;
  private AtomicInteger uploadSlotSemaphore;

  public SlotManager() {
    downloadSlotSemaphore = 0;
    uploadSlotSemaphore = new AtomicInteger(0);
  }

  /**
   * Creates the instance lazily; the volatile field and the second null check inside the lock keep
   * two threads from each creating one.
   */
  public static SlotManager getSlotManager() {
    if (slotManager == null) {
      synchronized ("slotmanager") {
        if (slotManager == null) {
          slotManager = new SlotManager();
        }
      }
    }
    return slotManager;
  }

  public boolean isDownloadSlotAvailable() {
    return (downloadSlotSemaphore < MAX_DOWNLOAD_SLOT);
  }

  /**
   * Returns the count before the increment: at 99 it returns 99 and the count becomes 100, and the
   * next call returns -1.
   */
  public synchronized int lockDownloadSlot() {
    int retVal = -1;
    if (downloadSlotSemaphore < MAX_DOWNLOAD_SLOT) {
      retVal = downloadSlotSemaphore;
      downloadSlotSemaphore++;
    }
    return retVal;
  }

  /**
   * Returns the count after the increment, 1 to 100, unlike lockDownloadSlot.
   */
  public synchronized int lockUploadSlot() {
    int retVal = -1;
    if (uploadSlotSemaphore.get() < MAX_UPLOAD_SLOT) {
      retVal = uploadSlotSemaphore.incrementAndGet();
    }
    return retVal;
  }

  /**
   * id is used as a number of slots to give back in one step.
   */
  public synchronized void releaseNDownloadSlot(int id) {
    downloadSlotSemaphore -= id ;
  }

  /**
   * Stays at zero if nothing is held, so an extra release does not make the count negative.
   */
  public synchronized void releaseDownloadSlot() {
    int locSlot = downloadSlotSemaphore;
    if (locSlot > 0)
      downloadSlotSemaphore--;
  }

  public void releaseUploadSlot() {
    int locSlot = uploadSlotSemaphore.intValue();
    if (locSlot > 0)
      uploadSlotSemaphore.decrementAndGet();
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("SlotManager [downloadSlotSemaphore=").append(downloadSlotSemaphore);
    builder.append(", uploadSlotSemaphore=").append(uploadSlotSemaphore).append("]");
    return builder.toString();
  }

}
