/*
 * Shows the host activity's gallery items as a grid of square thumbnail tiles that the user taps
 * to select files for download. The fragment takes its item list, preview handler, contact and
 * selection set from ContactFolderShareTabActivity. GalleryAdapter makes one CheckableLayout per
 * cell. Each tile loads a cached thumbnail file, or shows a default image and asks the preview
 * handler for a preview. Tapping a tile flips the node's selected flag and adds the node to, or
 * removes it from, the activity's selection set; refresh() reloads the grid from the activity and
 * rebuilds its empty-view label.
 */
package com.norvatec.fileshare.fragments.contactshare;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.preview.PreviewImageRequestHandler;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class GalleryFragment extends Fragment implements IRefresh {

    GalleryAdapter galleryAdapter;
    PreviewImageRequestHandler fetchpreviewImagetask = null;
    ContactFolderShareTabActivity activity;
    GridView mGrid;
    private FragmentTracker tracker;
    private PreviewImageRequestHandler previewHandler;
    /**
     * Set of nodes taken from the activity for download; CheckableLayout.toggle() adds and removes
     * nodes here, and a LinkedHashSet keeps insertion order and ignores duplicates.
     */
    private LinkedHashSet<DirectoryNode> selectedItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields when the activity is recreated, which is why
        // onCreateView reads the activity and preview handler again.
        setRetainInstance(true);
        activity = (ContactFolderShareTabActivity) getActivity();
        previewHandler = activity.getPreviewHandler();
        tracker = new FragmentTracker(getActivity(), "&cd", this.getClass().getSimpleName());
    }

    /**
     * Builds a 60dp centred label and puts it in the grid's parent, first removing any earlier
     * empty view so repeated refreshes don't stack labels. It starts GONE, and
     * GridView.setEmptyView shows it only while the adapter is empty. It needs mGrid to be set and
     * to have a ViewGroup parent.
     */
    private View noItems(String text) {

        TextView textView = new TextView(activity);
        // Converts 60dp to pixels for the current density; at density 2.0 this gives 120px.
        float dpHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) dpHeight);
        textView.setLayoutParams(params);
        textView.setTextColor(activity.getResources().getColor(R.color.bottombar));
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(5, 5, 5, 5);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setText(text);
        textView.setVisibility(View.GONE);
        if (mGrid.getEmptyView() != null) {
            ((ViewGroup) mGrid.getParent()).removeView(mGrid.getEmptyView());
        }
        ((ViewGroup) mGrid.getParent()).addView(textView);
        return textView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.gallery_gridview, container, false);

        activity = (ContactFolderShareTabActivity) getActivity();
        previewHandler = activity.getPreviewHandler();

        selectedItems = activity.getSelectedItemForDownload();
        mGrid = (GridView) rootView.findViewById(R.id.gallery);
        // The adapter copies the items into its own list (see its constructor), so later changes
        // to the activity's list appear only after refresh().
        galleryAdapter = new GalleryAdapter(getActivity(), activity.getGalleryList());
        mGrid.setAdapter(galleryAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((CheckableLayout) v).toggle();
            }
        });

        return rootView;
    }

    public void onResume() {
        super.onResume();
        tracker.startTracking();

    }

    @Override
    public void refresh() {
        Console.log(new String[]{"ContactFolder refresh gallery", new StringBuilder().append(activity).toString(), new StringBuilder().append(galleryAdapter).toString()});
        // Both null checks cover refresh() being called before onCreateView has made the adapter
        // and the grid.
        if (galleryAdapter != null) {
            // Clearing touches only the adapter's own list, not the activity's list that addAll
            // reads from next.
            galleryAdapter.clear();
            galleryAdapter.addAll(activity.getGalleryList());
            galleryAdapter.notifyDataSetChanged();
        }
        if (mGrid != null) {
            setFragmentEmptyView();
        }
    }

    /**
     * Picks the message shown when the gallery is empty by counting items in all five categories.
     * With 0 gallery items and 3 audio items the total is 3, so the label points the user to the
     * other tabs. Only when every category is empty does it say "No files shared", followed by "
     * by <name>" when the contact has a name.
     */
    private void setFragmentEmptyView() {
        int totalsize = activity.getGalleryList().size() + activity.getAudioList().size() + activity.getDocumentList().size() + activity.getFolderList().size() + activity.getVideoList().size();
        String text = "";
        SBContactInfo contact = activity.getContact();
        if (contact != null && contact.getName() != null) {
            text = " by " + contact.getName();
        }


        if (totalsize == 0) {
            mGrid.setEmptyView(noItems("No files shared" + text));
        } else {
            mGrid.setEmptyView(noItems("Swipe tabs to check shared files"));
        }
    }

    public class GalleryAdapter extends ArrayAdapter<DirectoryNode> {


        public GalleryAdapter(Context context, List<DirectoryNode> objects) {
            // Passes a new empty ArrayList and then adds the items, so the adapter owns a separate
            // list. The layout and text id are never inflated, because getView is overridden.
            super(context, R.layout.file_picker_list_item, android.R.id.text1, new ArrayList<DirectoryNode>());
            addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CheckableLayout l = null;
            // A tile is built only when the adapter has items.
            if (getCount() != 0) {
                DirectoryNode currentNode = getItem(position);
                // A recycled tile can still show an earlier node, so it is rebound to the current
                // node and its checked state is applied again below.
                l = (CheckableLayout) convertView;
                if (l == null) {
                    // The contact name is fixed when the tile is created and becomes part of its
                    // thumbnail cache path.
                    l = new CheckableLayout(activity, currentNode, activity.getContact().getName(), currentNode.isSelected());
                }
                l.setDirectoryNode(currentNode);
                l.refresh(currentNode.isSelected());
                l.loadThumbnail();


            }
            return l;
        }
    }

    /**
     * Grid tile that stacks a thumbnail and a centred tick overlay. Its checked state is read from
     * the bound DirectoryNode rather than stored in the view.
     */
    public class CheckableLayout extends FrameLayout implements Checkable {


        private final ContactFolderShareTabActivity activity;
        String contactName;
        DirectoryNode directoryNode;
        ThumbnailImageView thumbnail;

        private ImageView tick;

        public CheckableLayout(ContactFolderShareTabActivity activity, DirectoryNode node, String contactName, boolean checked) {
            super(activity);
            directoryNode = node;
            this.contactName = contactName;

            this.activity = activity;
            thumbnail = new ThumbnailImageView(activity, R.drawable.file_image_grey);

            // A GridView child needs AbsListView params. They must be set before setChecked()
            // below, which resizes them.
            this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(thumbnail.getImagView());
            setPadding(2, 2, 2, 2);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            tick = new ImageView(activity);
            tick.setImageResource(R.drawable.ic_check_selected);
            tick.setLayoutParams(layoutParams);
            addView(tick);

            // Must run after the tick and layout params exist, because setChecked() uses both.
            setChecked(checked);
        }

        public void refresh(boolean checked) {
            setChecked(checked);
        }


        public ThumbnailImageView getThumbnail() {
            return thumbnail;
        }

        public void setDirectoryNode(DirectoryNode directoryNode) {
            this.directoryNode = directoryNode;
        }

        /**
         * The cache path is the thumbnail location, then the contact name, then the hash of the
         * node name; location "/t/", contact "c" and hash 42 give "/t/c42". If the file is
         * missing, the default image is shown and the preview handler is asked to fill this tile's
         * thumbnail.
         */
        private void loadThumbnail() {


            String thubnailLocation = activity.getPreferenceUtil().getThumbnailLocation();

            String previewImageCachefilePath = thubnailLocation + contactName + String.valueOf(directoryNode.getName().hashCode());

            File file = new File(previewImageCachefilePath);
            if (file.exists()) {

                thumbnail.loadImage(file);
            } else {
                thumbnail.loadDefault();
                if (previewHandler != null && directoryNode != null) {
                    previewHandler.handleRequest(directoryNode.getDeviceId(), thumbnail, directoryNode.getPath());
                }
            }
        }

        @Override
        public void setChecked(boolean checked) {
            // A black background behind the image, which drops to 0.6 alpha below, makes a checked
            // tile look darker.
            setBackgroundColor(checked ? Color.parseColor("#000000") : Color.parseColor("#00000000"));

            Display display = activity.getWindowManager().getDefaultDisplay();


            // Each tile is a square one third of the display width minus 7px; a display 1080px
            // wide gives 353px tiles.
            int mWidth = display.getWidth();

            this.getLayoutParams().height = mWidth / 3 - 7;
            this.getLayoutParams().width = mWidth / 3 - 7;
            // Child 0 is the thumbnail ImageView, the first view added in the constructor.
            View child = super.getChildAt(0);
            if (checked) {
                child.setAlpha(.6f);
                tick.setVisibility(View.VISIBLE);
            } else {
                child.setAlpha(1f);
                tick.setVisibility(View.GONE);
            }


        }

        @Override
        public boolean isChecked() {
            return directoryNode.isSelected();
        }

        @Override
        public void toggle() {
            // The new state comes from the node, not the view, so it stays right on recycled
            // tiles. The selection set, the visuals and the node flag are then updated in that
            // order.
            boolean newCheckedState = !directoryNode.isSelected();
            if (newCheckedState) {
                selectedItems.add(directoryNode);
            } else {
                selectedItems.remove(directoryNode);
            }

            setChecked(newCheckedState);
            directoryNode.setSelected(newCheckedState);
        }
    }
}
