/*
 * Supplies address suggestions for an AutoCompleteTextView by geocoding the typed text through
 * GeocoderUtil. The Filter runs the lookup in performFiltering off the UI thread, then
 * publishResults on the UI thread stores the list in mAddresses and notifies the view, which reads
 * rows back through getCount, getItem and getView. Each row shows the joined address lines and
 * also holds the whole Address as JSON in a second text view. Tapping a real result copies its
 * text into the field, calls Callbacks.refresh on the host fragment, hides the keyboard and closes
 * the drop-down; error rows get no click handler.
 */
package com.dravitor.android.ui.prescriber.pharmacy;

import android.content.Context;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.utils.GeocoderUtil;
import com.dravitor.android.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PharmacySearchAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private AutoCompleteTextView mAutoCompleteTextView;
    private GeocoderUtil mGeocoderUtil;
    private Fragment mFragment;
    private Callbacks mCallback;

    /**
     * Null until the first filter result is published, and again after a null constraint; getCount
     * and getItem treat null as an empty list.
     */
    private List<Address> mAddresses;
    private boolean mUIUpdating;
    private static int RUNNING_THREAD_NUMBER = 0;
    private static int NEW_THREAD_NUMBER = 0;

    /**
     * Implemented by the hosting fragment; refresh is called after the user picks a suggestion
     * row.
     */
    public interface Callbacks{
        public void refresh();
        public void lookupAndPin(final Address address);
    }

    public PharmacySearchAdapter(Context context, AutoCompleteTextView autoCompleteTextView, GeocoderUtil geocoderUtil, Fragment fragment) {
        super();
        mContext = context;
        mAutoCompleteTextView = autoCompleteTextView;
        mGeocoderUtil = geocoderUtil;
        mFragment = fragment;
        try {
            // Casting here makes a fragment without Callbacks fail when the adapter is built
            // rather than on the first row tap.
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PharmacySearchAdapter.Callbacks");
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mAddresses != null ? mAddresses.size() : 0;
    }

    @Override
    public Address getItem(int position) {
        // Stays null when there are no results or the position is out of range, and getView then
        // shows that row as the pharmacy_error message.
        Address address = null;
        if (mAddresses != null) {
            try {
                address = mAddresses.get(position);
            } catch (IndexOutOfBoundsException e) {
                // Out-of-range positions yield null
            }
        }
        return address;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Address address = null;
        if (getItem(position) != null) {
            address = getItem(position);
        }
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.address_item, parent, false);
        }
        TextView addressName = (TextView) view.findViewById(R.id.address_item_name);
        if (address != null) {
            String addressLines = "";
            // getMaxAddressLineIndex is -1 when no lines are set, giving empty text; otherwise
            // every line gets a trailing space, so "1 Elm St" and "Dayton, OH" become "1 Elm St
            // Dayton, OH ".
            int max = address.getMaxAddressLineIndex();
            if (max != -1) {
                for (int i = 0; i <= max; i++) {
                    addressLines += (address.getAddressLine(i) + " ");
                }
            }
            addressName.setText(addressLines);
        } else {
            addressName.setText("");
        }
        TextView location = (TextView) view.findViewById(R.id.address_location_json);
        if (address != null) {
            // The JSON text travels with the row, so the full Address, not just its visible lines,
            // is kept on the row's view.
            Gson gson = GsonUtil.getGson();
            location.setText(gson.toJson(address));
        } else {
            location.setText("");
        }
        // Null rows, the pharmacy_error placeholder and the literal no-drugs line get no listener;
        // setting null explicitly matters because a recycled row may still carry a click handler
        // from an earlier real address.
        if (address == null || parent.getResources().getString(R.string.pharmacy_error).equals(address.getAddressLine(0)) || "No drugs found matching this name.".equals(address.getAddressLine(0))) {
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new OnLocationClick());
        }
        // Overrides the joined lines set above, so a missing address reads as the pharmacy_error
        // text instead of a blank row.
        if (address == null || parent.getResources().getString(R.string.pharmacy_error).equals(address.getAddressLine(0))) {
            addressName.setText(parent.getResources().getString(R.string.pharmacy_error));
        }
        if (address != null && parent.getResources().getString(R.string.no_drugs_error).equals(address.getAddressLine(0))) {
            addressName.setText(parent.getResources().getString(R.string.no_drugs_error));
        }
        return view;
    }

    /**
     * Geocodes the typed text in the background. When nothing is found, one row with the
     * pharmacy_error text is shown; getView gives it no click handler.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0, which makes publishResults
                // clear mAddresses and invalidate the list.
                if (constraint != null) {
                    List<Address> addresses = mGeocoderUtil.getAddressesFromString(mContext, constraint.toString());
                    if (addresses == null || addresses.isEmpty()) {
                        Address error = new Address(Locale.getDefault());
                        error.setAddressLine(0, mContext.getString(R.string.pharmacy_error));
                        addresses = new ArrayList<Address>();
                        addresses.add(error);
                    }
                    results.values = addresses;
                    results.count = addresses.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mAddresses = (List<Address>) results.values;
                // With rows present the view redraws them; with none, notifyDataSetInvalidated
                // tells it the data is no longer valid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private class OnLocationClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	TextView textView = (TextView) v.findViewById(R.id.address_location_json);
        	TextView addressTextView = (TextView) v.findViewById(R.id.address_item_name);
            GsonUtil.getGson();
            // Copies the visible joined lines, including the trailing space, into the search field
            // rather than the JSON text.
            mAutoCompleteTextView.setText(addressTextView.getText().toString());
            mCallback.refresh();
            // Hides the soft keyboard through the window token of the view focused in the
            // fragment's activity.
            InputMethodManager inputMethodManager = (InputMethodManager) mFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mFragment.getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
            // Clearing focus and dismissing the drop-down closes the suggestion list once a choice
            // is made.
            mAutoCompleteTextView.clearFocus();
            mAutoCompleteTextView.dismissDropDown();
        }
    }
}
