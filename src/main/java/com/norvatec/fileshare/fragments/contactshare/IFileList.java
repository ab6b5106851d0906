/*
 * Contract a host activity fulfils for the contact share tabs. It supplies per-category
 * DirectoryNode lists, the download selection set and the contact. It also builds an empty-list
 * label for a given ListView; VideoFragment reaches its activity through this interface.
 */
package com.norvatec.fileshare.fragments.contactshare;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.SBContactInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public interface IFileList {
    ArrayList<DirectoryNode> getGalleryList();

    ArrayList<DirectoryNode> getAudioList();

    ArrayList<DirectoryNode> getDocumentList();

    ArrayList<DirectoryNode> getFolderList();

    ArrayList<DirectoryNode> getVideoList();

    LinkedHashSet<DirectoryNode> getSelectedItemForDownload();

    SBContactInfo getContact();

    View noItems(String text, FragmentActivity activity, ListView mList);
}
