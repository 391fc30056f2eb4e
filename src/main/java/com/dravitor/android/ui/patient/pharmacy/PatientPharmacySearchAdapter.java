/*
 * Supplies address suggestions to an AutoCompleteTextView by geocoding the typed text on the
 * Filter's worker thread and publishing the resulting Address list back to the adapter. getView
 * renders each Address as its joined address lines plus a JSON copy, and gives only real results a
 * click handler. A click copies the row's text into the text view, asks the fragment to refresh
 * through Callbacks, hides the keyboard and closes the dropdown. mAddresses is replaced as a whole
 * in publishResults and read by getCount, getItem and getView; it stays null until the first
 * filtering finishes, so the adapter reports zero rows before then.
 */
package com.dravitor.android.ui.patient.pharmacy;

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

/**
 *
 * Adapter for autoCompleteTextView for adding or changing pharmacy by the patient.
 */
public class PatientPharmacySearchAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * Current suggestions. Each publishResults replaces the reference instead of editing the list,
     * and it may become null again when filtering ran with a null constraint.
     */
    private List<Address> mAddresses;
    private GeocoderUtil mGeocoderUtil;
    private boolean mUIUpdating;
    private AutoCompleteTextView mAutoCompleteTextView;

    private static int RUNNING_THREAD_NUMBER = 0;
    private static int NEW_THREAD_NUMBER = 0;
    private Fragment mFragment;

    /**
     * The fragment cast to Callbacks. The constructor fails with ClassCastException if the
     * fragment does not implement it, so a missing interface is caught when the adapter is built
     * rather than on the first click.
     */
    private Callbacks mCallback;

    /**
     * The fragment must implement {@link Callbacks}.
     */
    public PatientPharmacySearchAdapter(Context context,
                                        AutoCompleteTextView autoCompleteTextView,
                                        GeocoderUtil geocoderUtil, Fragment fragment) {
        super();
        mContext = context;
        mAutoCompleteTextView = autoCompleteTextView;
        mGeocoderUtil = geocoderUtil;
        mFragment = fragment;

        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement " +
            "PatientPharmacySearchAdapter.Callbacks");
        }
    }

    @Override
    public int getCount() {
        // A null list, before any filtering or after a null constraint, counts as zero rows.
        return mAddresses != null ? mAddresses.size() : 0;
    }

    @Override
    public Address getItem(int i) {
        Address address = null;
        if (mAddresses != null) {
            // An out-of-range index yields null instead of throwing; getView then shows that row
            // as the pharmacy_error message.
            try {
                address = mAddresses.get(i);
            }catch (IndexOutOfBoundsException e){

            }
        }
        return address;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Address address = null;
        if (getItem(i) != null) {
            address = getItem(i);
        }

        // Reuses the recycled row when the list offers one and inflates address_item only
        // otherwise.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.
                    address_item, viewGroup, false);
        }
        TextView mAddressName = (TextView) view.findViewById(R.id.
                address_item_name);

        if (address != null) {
            String addressName = "";
            // getMaxAddressLineIndex is -1 when the Address has no lines, which leaves the name
            // empty. For lines "12 Main St" and "Springfield", maxLine is 1 and the loop builds
            // "12 Main St Springfield " with a trailing space.
            int maxLine = address.getMaxAddressLineIndex();
            if (maxLine != -1) {
                for (int j = 0; j <= maxLine; j++) {
                    addressName += address.getAddressLine(j) + " ";
                }
            }
            mAddressName.setText(addressName);
        } else {
            mAddressName.setText("");
        }

        TextView location = (TextView) view.findViewById(R.id.
                address_location_json);
        if (address != null) {
            Gson gson = GsonUtil.getGson();
            // The whole Address is kept as JSON inside the row view, so the row holds its full
            // data next to the displayed text.
            location.setText(gson.toJson(address));
        }
        else
            location.setText("");

        // Only real results get a click handler. Error rows whose first line is the pharmacy_error
        // text or the no-drugs message get null, which also clears any listener left on a recycled
        // view.
        if(address!= null && !address.getAddressLine(0).equals(mContext.
                getString(R.string.pharmacy_error)) && !address.getAddressLine(0).
                equals("No drugs found matching this name.")) {
            view.setOnClickListener(new OnLocationClick());
        }
        else
            view.setOnClickListener(null);

        // These overrides run after the joined text was set, so message rows show the exact
        // resource string without the trailing space the loop adds.
        if(address== null || address.getAddressLine(0).equals(mContext.getString(R.string.pharmacy_error)))
            mAddressName.setText(mContext.getString(R.string.pharmacy_error));

        if(address!= null && address.getAddressLine(0).equals(mContext.getString(R.string.no_drugs_error)))
            mAddressName.setText(mContext.getString(R.string.no_drugs_error));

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
                // mAddresses can become null here when results came from a null constraint. A
                // count above 0 refreshes the rows; a count of 0 invalidates the list.
                mAddresses = (List<Address>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public interface Callbacks{
        public void lookupAndPin(Address address);
        public void refresh();
    }


    /**
     * Reads the clicked row's displayed name from the view itself, not from mAddresses, so it uses
     * exactly what was shown.
     */
    private class OnLocationClick implements View.OnClickListener {

        public OnLocationClick(){
        }

        @Override
        public void onClick(View view) {
            TextView address = (TextView) view.findViewById(R.id.
                    address_location_json);

            TextView addressTextView = (TextView) view.findViewById(R.id.
                    address_item_name);

            GsonUtil.getGson();
            mAutoCompleteTextView.setText(addressTextView.getText().
                    toString());
            mCallback.refresh();

            // Requires the fragment to be attached to an activity and a view to hold focus,
            // because the keyboard is hidden through that focused view's window token.
            InputMethodManager imm = (InputMethodManager) mFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mFragment.getActivity().getCurrentFocus().getWindowToken(), 0);

            // Clearing focus and dismissing the dropdown after setting the text keeps the
            // suggestion list from staying open over the chosen address.
            mAutoCompleteTextView.clearFocus();
            mAutoCompleteTextView.dismissDropDown();
        }
    }

}
