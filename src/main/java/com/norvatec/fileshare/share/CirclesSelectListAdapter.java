/*
 * List adapter for share circles, where tapping a row's circular thumbnail selects or deselects
 * that circle. Selection state is stored per circle in a map. Each tap also adds the circle to or
 * removes it from the selected list handed in by the caller, which is held by reference, and then
 * asks the hosting activity to refresh its count. The filter swaps the displayed list for circles
 * whose names contain the search term. Each bind redraws a row's selection from the map. The
 * activity passed in must be a ShareCircleActivity, because getView casts it.
 */
package com.norvatec.fileshare.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pkmmte.circularimageview.CircularImageView;
import com.sb.platform.core.ShareCircle;
import com.norvatec.fileshare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CirclesSelectListAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    /**
     * data is the full list and filtereddata is what is shown. Both start as the same list
     * instance. Filtering replaces filtereddata with a new list and leaves data untouched.
     */
    private ArrayList<ShareCircle> data, filtereddata;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Keyed by circle rather than by position, so selection survives filtering and row recycling.
     * A missing key means the user has not touched that circle, which the preselection step relies
     * on.
     */
    private HashMap<ShareCircle,Boolean> checked = new HashMap<ShareCircle, Boolean>();
    private LayoutInflater inflater=null;
    ArrayList<ShareCircle> selectedShareCircles;

    public CirclesSelectListAdapter(Activity parentActivity, ArrayList<ShareCircle> circles, ArrayList<ShareCircle> selectedShareCircles) {
        activity = parentActivity;
        data=circles;
        filtereddata = circles;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedShareCircles= selectedShareCircles;
    }
    
    public void refreshSelected() {
    	// An empty map causes no redraw.
    	if (checked.size()>0) {
    		checked.clear();
    		notifyDataSetChanged();
    	}
    }

    public int getCount() {
        return filtereddata.size();
    }

    public ShareCircle getItem(int position) {
        return filtereddata.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever the filter changes the shown list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Otherwise the holder stored in
        // the tag is reused, which avoids repeated view lookups.
        if(convertView==null) {

            vi = inflater.inflate(R.layout.contact_circle_list_row, null);
            holder = new ViewHolder();

            holder.groupname = (TextView) vi.findViewById(R.id.groupname);

            holder.thumbnail = (ImageView)vi.findViewById(R.id.circlelist_image);
            
            vi.setTag(holder);
        } else
            holder = (ViewHolder)vi.getTag();
        
        
        // The thumbnail in the row layout must be a CircularImageView, or this cast throws.
        final CircularImageView civ =  (CircularImageView) holder.thumbnail;
        
        final ShareCircle circle = getItem(position);     

        


        holder.groupname.setText(circle.getCirclesModifiedName(circle.getCircleName()));

        vi.setBackgroundColor(Color.TRANSPARENT);


        // The listener is replaced on every bind, so a recycled row acts on the circle it
        // currently shows.
        civ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                civ.processClicks();
                // The selection is read after processClicks, so the map and the shared list follow
                // the view's new state.
                checked.put(circle,civ.isSelected());
                if (civ.isSelected()) {
                    selectedShareCircles.add(circle);
                }
                else {
                    selectedShareCircles.remove(circle);
                }
            	((ShareCircleActivity) activity).updateCount();
            }
        });

        // Circles with no entry are shown unselected. Without this, a recycled view would keep the
        // previous row's selection.
        Boolean b = checked.get(circle);
        if(b==null)
            b=false;

        civ.setSelected(b);
        civ.invalidate();
        
        // When a circle was preselected, the first circle of the full list is selected once,
        // unless the user has already set its state.
        ShareCircle sc = ((ShareCircleActivity)activity).preSelectedContact;
        // The identity test against data, not filtereddata, matches the first circle of the full
        // list even when filtered. Setting its map entry below makes this branch run only once.
        if (sc != null && sc.getType() == ShareCircle.Type.CIRCLE && circle == data.get(0)
                && !checked.containsKey(circle)) {
        	checked.put(circle, true);
        	civ.setSelected(true);
        	// The contains check keeps the circle from being added twice.
        	if (!selectedShareCircles.contains(circle)) {
        		selectedShareCircles.add(circle);
        	}
        	((ShareCircleActivity)activity).updateCount();
        }
        
        
        return vi;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private static class ViewHolder {
        public TextView groupname;
        public ImageView thumbnail;
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterterm) {
            // NOTE: this function is *always* called from a background thread, and
            // not the UI thread.
            String term = filterterm.toString().toLowerCase();
            FilterResults fres = new FilterResults();            
            // The full list is read directly. Null circles and circles with null names are
            // skipped.
            List<ShareCircle> dupedata = data;
            
            final int count = dupedata.size();
            final ArrayList<ShareCircle> nlist = new ArrayList<ShareCircle>(count);

            for (int i = 0; i < count; i++) {
                ShareCircle filterableString = dupedata.get(i);
                if (filterableString != null && filterableString.getCircleName() != null &&
                		filterableString.getCircleName().toLowerCase().contains(term)) {
                    nlist.add(filterableString);
                }
            }
            
            fres.values = nlist;
            fres.count = nlist.size();
            return fres;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.
            filtereddata = (ArrayList<ShareCircle>) results.values;
            notifyDataSetChanged();
        }

    }

}
