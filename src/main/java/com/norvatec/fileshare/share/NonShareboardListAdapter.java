/*
 * Adapter for a filterable list of contacts, each row showing a photo, name and number, where
 * tapping the photo toggles selection. data holds every contact and filtereddata what is shown;
 * they start as the same list, and ItemFilter replaces filtereddata with a new list of name
 * matches. Selection is kept twice: the checked map drives how rows are drawn, and the caller's
 * selectedContacts list is what the host ShareCircleActivity counts through updateCount. getView
 * also applies the activity's preSelectedContact once, to position 0 of the unfiltered list.
 */
package com.norvatec.fileshare.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pkmmte.circularimageview.CircularImageView;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.ContactUriPair;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NonShareboardListAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<ContactUriPair> data;

    private ArrayList<ContactUriPair> filtereddata;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Selection per contact, so it survives row recycling and filtering; a contact with no entry
     * is drawn unselected.
     */
    private HashMap<SBContactInfo,Boolean> checked= new HashMap<SBContactInfo,Boolean>();
	private ArrayList<SBContactInfo> selectedContacts;
	/**
	 * Set the first time the preselection is applied, so later binds of position 0 do not select
	 * it again.
	 */
	private boolean preSelectedApplied = false;
    public NonShareboardListAdapter(Activity a, ArrayList<ContactUriPair> contacts, ArrayList<SBContactInfo> selectedContacts) {
    	 
        activity = a;
        data=contacts;
        // Shares the reference with data; getView compares filtereddata==data to tell whether a
        // filter has been applied.
        filtereddata=contacts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectedContacts =selectedContacts;

    }
    /**
     * Clears only the drawn state, leaving selectedContacts as it is, and notifies only when
     * something was checked.
     */
    public void refreshSelected() {
		if(checked.size()>0){
			checked.clear();
			notifyDataSetChanged();
		}
	}
    @Override
    public int getCount() {
        return filtereddata.size();
    }

    @Override
    public ContactUriPair getItem(int position) {
        return  filtereddata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same id can refer to another
        // contact after filtering.
        return position;
    }

    private static class ViewHolder {

        public ImageView  thumbnail;
        public TextView groupname;
        public TextView phonenumber;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	ViewHolder holder;
        if (convertView == null) {
        	 convertView = inflater.inflate(R.layout.nonshareboard_list, null);
        	 holder = new ViewHolder();
            holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.circlelist_image);
            holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // The layout's thumbnail must be a CircularImageView for this cast to succeed.
        final CircularImageView civ = (CircularImageView) holder.thumbnail;
       
        ContactUriPair pair = getItem(position);
        final SBContactInfo contact=pair.getContact();
        String image_uri = pair.getUri();

        // A photo URI is loaded by Picasso with empty_profile shown until it arrives; a null URI
        // shows empty_profile directly.
        if( image_uri!=null ) {
            Picasso.with(activity)
                    .load(Uri.parse(image_uri))
                    .placeholder(R.drawable.empty_profile)
                    .into(holder.thumbnail);

        } else {
            holder.thumbnail.setImageResource(R.drawable.empty_profile);
           
        }
 
        holder.groupname.setText(contact.getName());
        holder.phonenumber.setText(contact.getFullNumber());

        // Reset on every bind because a recycled row may carry an earlier background.
        convertView.setBackgroundColor(Color.TRANSPARENT);
     
        // A new listener each bind captures this row's contact, so a recycled view acts for the
        // contact it now shows.
        civ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			 // The state read back after processClicks is written to the checked map and then
			 // mirrored into selectedContacts before the title count is refreshed.
			 civ.processClicks();
			  checked.put(contact, civ.isSelected());

				 if(civ.isSelected()){
					 selectedContacts.add(contact);
			 	 }
			  	 else{
			  		selectedContacts.remove(contact);
			  	 }
                ((ShareCircleActivity)activity).updateCount();
			
			}
		});
       
        
    	// Restores this contact's drawn state, which a recycled view would otherwise carry over
    	// from its previous contact.
    	Boolean b = checked.get(contact);
    	 if( b==null )b=false;
        civ.setSelected(b);
        civ.invalidate();

        // Set by the activity from the "circle" intent extra; null when none was given.
        ShareCircle sc = ((ShareCircleActivity)activity).preSelectedContact;

        // a contact passed in with the intent is shown first and selected
        if(!preSelectedApplied && sc  !=null && sc.getType()== ShareCircle.Type.CONTACT && position==0 && filtereddata==data){
            preSelectedApplied = true;
            checked.put(contact, true);
            civ.setSelected(true);

            // Runs once, on the first bind of position 0 in the unfiltered list, and the contains
            // check keeps duplicates out.
            if(!selectedContacts.contains(contact))
                selectedContacts.add(contact);
            ((ShareCircleActivity)activity).updateCount();
        }

        return convertView;
    }
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			// Matching is a lower-cased substring test on the name, so "an" keeps "Dan" and
			// "Anna", and an empty string keeps every contact that has a name.
			String filterString = constraint.toString().toLowerCase();
			
			FilterResults results = new FilterResults();
			
			final List<ContactUriPair> list = data;
			
			int count = list.size();
			final ArrayList<ContactUriPair> nlist = new ArrayList<ContactUriPair>(count);
			
			ContactUriPair filterableString ;
			SBContactInfo contact;
			for (int i = 0; i < count; i++) {
				filterableString = list.get(i);
				contact=filterableString.getContact();
				// Contacts or names that are null never match, whatever the query.
				if (contact!=null&&contact.getName()!=null&&contact.getName().toLowerCase().contains(filterString)) {
					nlist.add(filterableString);
				}
			} 
			results.values = nlist;
			results.count = nlist.size();
			return results;
		}
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// From now on filtereddata is a different list from data, so the preselection in
			// getView can no longer be applied.
			filtereddata = (ArrayList<ContactUriPair>) results.values;
			
			notifyDataSetChanged();
			
		}

	}
}
