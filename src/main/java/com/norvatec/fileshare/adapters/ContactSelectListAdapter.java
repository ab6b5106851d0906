/*
 * Shows a filterable grid of contacts, non-Shareboard contacts and share circles under sticky
 * headers, one row per ContactUriPair. Rows are drawn from filtereddata, which ItemFilter rebuilds
 * from the full data list. Each row's type picks one of three binders. Tapping a row's circular
 * image toggles its selection, which is recorded in a per-item map and mirrored into caller-owned
 * selection lists. The hosting activity, which must be a ShareCircleActivity, is asked to refresh
 * its count after each change. A preselected contact or group held by that activity is applied to
 * the first matching row when it is bound.
 */
package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.ContactUriPair;
import com.norvatec.fileshare.utils.ContactUriPair.ItemType;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSelectListAdapter extends BaseAdapter implements Filterable,StickyGridHeadersSimpleAdapter {

    private Activity activity;
    /**
     * data is the full, unfiltered list and the only input to filtering; filtereddata is what the
     * grid shows, and it starts as the same list object until a filter result replaces it.
     */
    private ArrayList<ContactUriPair> data;
    private ArrayList<ContactUriPair> filtereddata;
    private LayoutInflater inflater = null;
    /**
     * Caller-owned lists that the tap handlers add to and remove from, so the activity can read
     * the current selection without asking the adapter.
     */
    private ArrayList<SBContactInfo> selectedContacts;
    ArrayList<ShareCircle> selectedShareCircles;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Remembered tap state per item, so a recycled row restores its selection when rebound; a
     * missing key means the item was never touched and is shown unselected.
     */
    private HashMap<SBContactInfo, Boolean> checked = new HashMap<SBContactInfo, Boolean>();
    private HashMap<ShareCircle, Boolean> checkedShare = new HashMap<ShareCircle, Boolean>();

    public ContactSelectListAdapter(Activity act, ArrayList<ContactUriPair> contacts, ArrayList<SBContactInfo> selcon, ArrayList<ShareCircle> selShareCircle) {
        activity = act;
        this.data = contacts;
        this.filtereddata = contacts;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedContacts = selcon;
        this.selectedShareCircles = selShareCircle;
    }

    /**
     * Clears only the remembered tap state, not the caller's selection lists, and redraws only
     * when something was recorded.
     */
    public void refreshSelected() {
        if(checked.size() > 0 || checkedShare.size() > 0) {
            checked.clear();
            checkedShare.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return 	filtereddata.size();
    }

    @Override
    public ContactUriPair getItem(int position) {
        return 	filtereddata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so the same item gets a different id after
        // the filter changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.nonshareboard_list, parent, false);
            holder = new ViewHolder();
            holder.groupname = (TextView) vi.findViewById(R.id.groupname);
            holder.thumbnail = (ImageView) vi.findViewById(R.id.circlelist_image);
            holder.phonenumber = (TextView) vi.findViewById(R.id.phonenumber);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // The layout's image view must be a CircularImageView, or this cast fails on every bind.
        final CircularImageView civ = (CircularImageView) holder.thumbnail;

        // A recycled row may have come from a loading or group row, which hides these views, so
        // they are made visible again before binding.
        holder.phonenumber.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);

        ContactUriPair pair = getItem(position);
        SBContactInfo contact = pair.getContact();
        final ShareCircle circle =  pair.getCircle();
        String image_uri = pair.getUri();

        // Any type other than CONTACT or NONSBCONTACT is bound as a circle, so such a pair must
        // carry a non-null circle.
        final  ContactUriPair.ItemType type = pair.getType();
        if(type.equals(ItemType.CONTACT)) {
            contactView(position, vi, holder, civ, contact, image_uri);
        } else if (type.equals(ItemType.NONSBCONTACT)) {
            nonsbContactView(position, vi, holder, civ, contact, image_uri, circle);
        }
        else {
            circleView(position, vi, holder, civ, circle);
        }
        return vi;
    }

    private View circleView(int position, View vi, ViewHolder holder,
                            final CircularImageView civ, final ShareCircle circle) {
        holder.groupname.setText(circle.getCirclesModifiedName(circle.getCircleName()));
        holder.phonenumber.setVisibility(View.GONE);
        vi.setBackgroundColor(Color.TRANSPARENT);

        // The listener is replaced on each bind so it captures this row's circle rather than the
        // circle from the row's previous use.
        civ.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The view's own click handling runs first, and its resulting isSelected state
                // then decides whether the circle is added or removed.
                civ.processClicks();
                checkedShare.put(circle, civ.isSelected());
                if (civ.isSelected())
                    selectedShareCircles.add(circle);
                else
                    selectedShareCircles.remove(circle);
                ((ShareCircleActivity)activity).updateCount();
            }
        });
        // Restores the recorded state for this circle; a recycled view would otherwise keep the
        // selection of whatever it showed before.
        Boolean b = checkedShare.get(circle);
        if (b == null)
            b = false;
        civ.setSelected(b);
        civ.invalidate();
        holder.thumbnail.setImageResource(R.drawable.public_icon);
        ShareCircle sc = ((ShareCircleActivity)activity).preSelectedContact;
        // When the activity has a preselected group, the first row of the unfiltered list is
        // selected once and recorded in checkedShare, so a later tap can clear it. The contains
        // check stops it from being added twice.
        if(sc != null && sc.getType() == ShareCircle.Type.CIRCLE && !data.isEmpty()
                && data.get(0) == getItem(position) && checkedShare.get(circle) == null) {
            civ.setSelected(true);
            checkedShare.put(circle, true);
            if(!selectedShareCircles.contains(circle))
                selectedShareCircles.add(circle);
            ((ShareCircleActivity)activity).updateCount();
        }
        return vi;
    }

    private View nonsbContactView(int position, View vi, ViewHolder holder,
                                  final CircularImageView civ, final SBContactInfo contact,
                                  String image_uri, final ShareCircle circle) {
        // A pair that carries a circle here is shown as a "Loading..." placeholder with no image,
        // number or tap handler.
        if (circle != null) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.phonenumber.setVisibility(View.GONE);
            holder.groupname.setText("Loading...");
        } else {
            holder.groupname.setText(contact.getName());
            holder.phonenumber.setText(contact.getFullNumber());
            vi.setBackgroundColor(Color.TRANSPARENT);
            civ.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    civ.processClicks();
                    checked.put(contact, civ.isSelected());
                    if (civ.isSelected())
                        selectedContacts.add(contact);
                    else
                        selectedContacts.remove(contact);
                    ((ShareCircleActivity)activity).updateCount();
                }
            });
            Boolean b = checked.get(contact);
            if (b == null)
                b = false;
            civ.setSelected(b);
            civ.invalidate();

            if (image_uri != null) {
                Picasso.with(activity)
                    .load(Uri.parse(image_uri))
                    .placeholder(R.drawable.empty_profile)
                    .into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(R.drawable.empty_profile);
            }
            ShareCircle sc = ((ShareCircleActivity)activity).preSelectedContact;
            // position is an index into the filtered list, so this selects whatever non-Shareboard
            // contact is shown first; nothing is written to checked, so the check runs again on
            // every bind of that row.
            if(sc != null && sc.getType() == ShareCircle.Type.CONTACT && position == 0) {
                civ.setSelected(true);
                if(!selectedContacts.contains(contact))
                    selectedContacts.add(contact);
                ((ShareCircleActivity)activity).updateCount();
            }
        }
        return vi;
    }

    private View contactView(int position, View vi, ViewHolder holder,
                             final CircularImageView civ, final SBContactInfo contact, String image_uri) {

        /* Set name and number */
        holder.groupname.setText(contact.getName());
        holder.phonenumber.setText(contact.getFullNumber());
        vi.setBackgroundColor(Color.TRANSPARENT);
        civ.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                civ.processClicks();
                checked.put(contact, civ.isSelected());
                if (civ.isSelected())
                    selectedContacts.add(contact);
                else
                    selectedContacts.remove(contact);
                ((ShareCircleActivity)activity).updateCount();
            }
        });

        Boolean b = checked.get(contact);
        if (b == null)
            b = false;
        civ.setSelected(b);
        civ.invalidate();


        // When the contact's peer id equals the id stored in preferences, the row stands for the
        // user's own account and gets the multiple-devices icon instead of a photo.
        if(contact.getPeerId().equals(PreferenceUtil.getInstance().getUidNumber160().toString())) {
            holder.thumbnail.setImageResource(R.drawable.multiple_devices);
        }
        else if(image_uri == null) {
            holder.thumbnail.setImageResource(R.drawable.empty_profile);
        } else {
            // Picasso shows the empty profile drawable until the image at the URI has loaded.
            Picasso.with(activity)
                .load(Uri.parse(image_uri))
                .placeholder(R.drawable.empty_profile)
                .into(holder.thumbnail);
        }

        ShareCircle sc = ((ShareCircleActivity)activity).preSelectedContact;
        // Uses the same one-time rule as group rows, matched by identity against the first
        // unfiltered item and skipped once checked holds an entry for the contact.
        if(sc != null && sc.getType() == ShareCircle.Type.CONTACT && !data.isEmpty()
                && data.get(0) == getItem(position) && checked.get(contact) == null) {
            civ.setSelected(true);
            checked.put(contact, true);
            if(!selectedContacts.contains(contact))
                selectedContacts.add(contact);
            ((ShareCircleActivity)activity).updateCount();
        }
        return vi;
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Caches the row's child views in the view's tag, so findViewById runs only when a row is
     * first inflated.
     */
    private static class ViewHolder {
        public TextView groupname, phonenumber;
        public ImageView thumbnail;

    }

    /**
     * The header text depends only on the type of the row at this position.
     */
    @Override
    public View getHeaderView(int position, View convertView,
                              ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circle_contact_select_header, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String header;
        ContactUriPair item = getItem(position);
        if (item.getType().equals(ItemType.CONTACT)) {
            header = "Shareboard Contacts";
        }  else if (item.getType().equals(ItemType.NONSBCONTACT)) {
            header = "Non Shareboard Contacts";
        }
        else {
            header = "Groups";
        }
        holder.textView.setText(header);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String header;
        ContactUriPair item = getItem(position);
        if (item.getType().equals(ItemType.CONTACT)) {
            header = "Shareboard Contacts";
        }  else if (item.getType().equals(ItemType.NONSBCONTACT)) {
            header = "Non Shareboard Contacts";
        } else {
            header = "Groups";
        }
        // Returns the label's first character as the id: 'S' (83), 'N' (78) and 'G' (71) differ,
        // so each type gets its own header, and consecutive rows of one type share it.
        return header.charAt(0);
    }


    protected class HeaderViewHolder {
        public TextView textView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lowercased, so matching ignores case; an empty constraint is
            // contained in every name, so it keeps every row with a name.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Filtering always starts from the full list, so widening a query brings back rows
            // that an earlier, narrower query removed.
            final List<ContactUriPair> list = data;

            int count = list.size();
            final ArrayList<ContactUriPair> nlist = new ArrayList<ContactUriPair>(count);
            for (int i = 0; i < count; i++) {
                ContactUriPair pair = list.get(i);

                SBContactInfo contact = pair.getContact();
                ShareCircle circle =  pair.getCircle();
                // Plain contacts match on their name and circles on their modified display name; a
                // pair whose name is null is never kept.
                if(circle == null) {
                    if (contact != null && contact.getName() != null && contact.getName().toLowerCase().contains(filterString)) {
                        nlist.add(pair);
                    }
                }
                else {
                    if(circle.getCircleName() != null &&
                            circle.getCirclesModifiedName(circle.getCircleName()).toLowerCase().contains(filterString)) {
                        nlist.add(pair);
                    }
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the list built by performFiltering; data itself is never changed by
            // filtering.
            filtereddata = (ArrayList<ContactUriPair>) results.values;
            notifyDataSetChanged();
        }

    }
}
