/*
 * Declares lookups for a device's locally shared data, keyed by integer, and for the own
 * share-folder structure.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.core.SBDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface FolderListener {
    public LinkedHashMap<Integer, ArrayList<String>> getLocalSharedData(SBDevice sbDevice);
    public String getMyShareFolderStructure();
}
