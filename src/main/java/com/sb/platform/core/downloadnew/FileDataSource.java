/*
 * Persists download contexts as one JSON file per context key inside a ".dump" folder under the
 * given location, and mirrors them in an in-memory map. Writes go to the map first and then to
 * disk, while reads consult the map and fall back to the files. getSavedContexts scans the folder
 * once and afterwards answers from the map alone, so every later change must pass through
 * saveDownloadState or removeState to stay visible. The status queries and cleanup methods all
 * work on that snapshot, filtering contexts by DownloadStatus.
 */
package com.sb.platform.core.downloadnew;

import com.google.gson.Gson;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.DownloadDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDataSource implements DataSource {
    /**
     * Name of the subfolder under location that holds the JSON files; since it is public and not
     * final, changing it before construction changes where every instance reads and writes.
     */
    public static String STORAGE_DIR = ".dump";
    private String location;
    /**
     * Keyed by context key and shared between threads, hence the concurrent map. When the folder
     * is scanned, entries already here win over the copy on disk.
     */
    private Map<String, DownloadContext> cache = new ConcurrentHashMap<>();
    /**
     * Set after the first folder scan; from then on getSavedContexts ignores the disk.
     */
    private volatile boolean diskLoaded = false;

    public FileDataSource(String loc) {
        this.location = loc;
        // mkdir creates only the last folder level, so location itself is expected to exist
        // already.
        File tmpDir = new File(location + File.separator + STORAGE_DIR);
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
    }


    @Override
    public ArrayList<DownloadDetail> getDownloadDetails() {
        ArrayList<DownloadDetail> downloadDetails = new ArrayList<>();
        ArrayList<DownloadContext> contexts = getSavedContexts();
        for (DownloadContext dc : contexts) {
            if(dc == null){
                continue;
            }
            // A context whose conversion throws, for example because its downloadStatus is null
            // and equals fails, is logged and skipped rather than failing the whole list.
            try {
                // Cancelled downloads are left out of the listing even though their state may
                // still be stored.
                if(dc.downloadStatus.equals( DownloadStatus.CANCELLED)){
                    continue;
                }
                String pd = "" + dc.getPercentageCompleted();
                DownloadDetail downloadDetail = new DownloadDetail(dc.remoteUid, dc.remoteDeviceId, dc.remoteFilePath, dc.fileName, pd, "" + dc.size, dc.downloadStatus, dc.starttime, dc.contextKey, false);
                downloadDetails.add(downloadDetail);
            } catch (Exception e) {
                Console.log(this,e.toString());
            }
        }
        // The order comes from DownloadDetail's own compareTo.
        Collections.sort(downloadDetails);
        return downloadDetails;
    }

    @Override
    public void saveDownloadState(String fkey, DownloadContext dc) {
        // The cache is updated before the write, so readers see the new state even when the file
        // write fails and is only logged.
        this.cache.put(fkey, dc);
        try {
            File f = new File(getFkeyPath(fkey));
            // createNewFile runs only when mkdirs actually created the folder; FileWriter below
            // creates or truncates the file in either case.
            if (f.getParentFile().mkdirs()) {
                f.createNewFile();
            }

            // The whole JSON is written as the file's content, and readers parse only its first
            // line, so toJson output must stay on a single line.
            try (FileWriter fileOut = new FileWriter(getFkeyPath(fkey))) {
                String json = dc.toJson();
                fileOut.write(json);
                fileOut.flush();
            }
        } catch (IOException e) {
            Console.log(this,e.toString());
        }
    }

    private String getFkeyPath(String fkey) {
        return location + File.separator + STORAGE_DIR + File.separator + fkey;
    }

    @Override
    public ArrayList<DownloadContext> getSavedContexts() {

        ArrayList<DownloadContext> contexts = new ArrayList<>();
        // After the first full scan the result is built from the map alone, so files that appear
        // in the folder later are not picked up.
        if (this.diskLoaded) {
            for (String contextKey : this.cache.keySet()) {
                contexts.add(this.cache.get(contextKey));
            }
            return contexts;
        }

        String tmpDir = location + File.separator + STORAGE_DIR;

        File dir = new File(tmpDir);
        File[] filesList = dir.listFiles();
        // A missing or empty folder returns an empty list without setting diskLoaded, so the next
        // call looks at the folder again.
        if (filesList == null || filesList.length == 0) {
            return contexts;
        }

        DownloadContext tmp;
        Gson gson = new Gson();
        for (File f : filesList) {
            try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                String json = reader.readLine();
                if (json != null && json.length() > 0) {
                    tmp = gson.fromJson(json, DownloadContext.class);
                    // A context already in the map, saved or read earlier in this run, is kept
                    // instead of the disk copy, which may be older.
                    if (!this.cache.containsKey(tmp.contextKey)) {
                        this.cache.put(tmp.contextKey, tmp);
                    }
                }
            } catch (Exception e) {
                // An unreadable or malformed file is logged and skipped; the scan still finishes
                // and diskLoaded is set.
                Console.log(e,e.toString());
            }

        }
        this.diskLoaded = true;
        contexts.addAll(this.cache.values());
        return contexts;
    }

    @Override
    public DownloadContext getSavedContext(String fkey) {
        DownloadContext dc;
        // On a cache miss the file named by the key is read directly, without a full folder scan.
        if (cache.containsKey(fkey)) {
            dc = cache.get(fkey);
        } else {
            String filename = location + File.separator + STORAGE_DIR + File.separator + fkey;
            File f = new File(filename);

            Gson gson = new Gson();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(f));
                String json = reader.readLine();
                reader.close();
                dc = gson.fromJson(json, DownloadContext.class);
                if (dc != null) {
                    cache.put(fkey, dc);
                }
            } catch (Exception e) {
                // A missing file or bad JSON yields null. Null is never cached, so a later call
                // reads the file again.
                Console.log(e,e.toString());
                dc = null;
            }
        }
        return dc;
    }

    /**
     * removes the saved state with the given key if its download was cancelled.
     */
    @Override
    public synchronized void removeIfCancelled(String fkey) {
        DownloadContext dc = this.getSavedContext(fkey);
        // Only cancelled contexts are removed; any other status leaves the stored state as it is.
        if (dc != null && DownloadStatus.CANCELLED.equals(dc.downloadStatus)) {
            boolean removed = removeState(fkey);
            // When the file cannot be deleted, the cache entry is already gone, so the state is
            // written back as FAILED. The stored copy then no longer reads as cancelled and
            // appears again in getDownloadDetails.
            if (!removed) {
                dc.downloadStatus = DownloadStatus.FAILED;
                saveDownloadState(fkey, dc);
            }
        }
    }

    /**
     * removes the download state of the given context
     */
    @Override
    public synchronized boolean removeState(String fkey) {
        boolean removed = new File(getFkeyPath(fkey)).delete();
        Console.log(this,"downlaod","removeState" + removed);
        // The entry leaves the cache whether or not the file was deleted; the returned boolean
        // reports only the file deletion.
        this.cache.remove(fkey);
        return removed;
    }


    @Override
    public ArrayList<DownloadContext> getIncompleteContexts() {
        ArrayList<DownloadContext> allContexts = getSavedContexts();
        ArrayList<DownloadContext> incompleteContexts = new ArrayList<>();
        for (DownloadContext context : allContexts) {
            // Any status other than COMPLETED, including CANCELLED and null, counts as incomplete.
            if (!DownloadStatus.COMPLETED.equals(context.downloadStatus)) {
                incompleteContexts.add(context);
            }
        }

        return incompleteContexts;
    }

    @Override
    public ArrayList<DownloadContext> getFinishedContexts() {
        ArrayList<DownloadContext> allContexts = getSavedContexts();
        ArrayList<DownloadContext> incompleteContexts = new ArrayList<>();
        for (DownloadContext context : allContexts) {
            if (DownloadStatus.COMPLETED.equals(context.downloadStatus)) {
                incompleteContexts.add(context);
            }
        }

        return incompleteContexts;
    }

    @Override
    public void removeCompletedDownloads() {
        ArrayList<DownloadContext> savedContexts = getSavedContexts();
        for (DownloadContext ctxt : savedContexts) {
            // removeState runs while iterating a separate list, so removing entries from the cache
            // does not disturb the loop.
            if (DownloadStatus.COMPLETED.equals(ctxt.downloadStatus)) {
                removeState(ctxt.contextKey);
            }
        }
    }

    @Override
    public void createDownloadContext(String fileName, String localFilePath, String remotePeerUid, String remoteFilePath, long size, int remoteDeviceId, boolean isLan) {
        // The key depends only on the peer uid and the remote path, so requesting the same file
        // from the same peer again overwrites the earlier saved state.
        String contextKey = DownloadManager.getFileKey(remotePeerUid, remoteFilePath);
        DownloadContext dc = DownloaderFactory.getContext(fileName,localFilePath, remotePeerUid, remoteFilePath, size, contextKey,remoteDeviceId,isLan);
        saveDownloadState(contextKey, dc);
    }

    @Override
    public void changeState(String fileKey, DownloadStatus downloadStatus) {
        // The key must already have a saved context; a null result makes the assignment below
        // throw NullPointerException.
        DownloadContext dc = getSavedContext(fileKey);
        dc.downloadStatus = downloadStatus;
        saveDownloadState(fileKey, dc);
    }
}
