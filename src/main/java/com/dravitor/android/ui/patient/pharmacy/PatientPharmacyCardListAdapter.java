/*
 * Fills a list of pharmacy cards from a given pharmacy list. Each card shows name, formatted
 * address, phone and fax, and its button passes that card's pharmacy to the hosting fragment's
 * setDefaultPharmacy callback. getCount, getItem and getView read the list directly. The address
 * becomes a map link only when the stored preference reports that a map app exists.
 */
package com.dravitor.android.ui.patient.pharmacy;

import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.utils.PreferenceUtil;

import java.util.List;

public class PatientPharmacyCardListAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount and getItem read it without a check.
     */
    private List<Pharmacy> mPharmacies;
    private PreferenceUtil mPreferenceUtil;
    private Callbacks mCallback;

    public interface Callbacks {
        void setDefaultPharmacy(Pharmacy pharmacy);
    }


    public PatientPharmacyCardListAdapter(List<Pharmacy> pharmacies,
                                          Fragment fragment,
                                          PreferenceUtil preferenceUtil) {
        mPharmacies = pharmacies;
        mPreferenceUtil = preferenceUtil;
        // The fragment must implement Callbacks. Otherwise the cast fails and a ClassCastException
        // with its own message is thrown.
        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PharmacyCardListAdapter.Callbacks");
        }
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0L;
    }

    @Override
    public int getCount() {
        return mPharmacies.size();
    }

    @Override
    public Pharmacy getItem(int position) {
        return mPharmacies.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Pharmacy pharmacy = getItem(position);

        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(R.layout.patient_pharmacies_card_item, parent, false);
        }

        Button mDefaultButton = (Button) view.findViewById(R.id.patient_pharmacyMapDialog_sendButton);
        TextView nameTextView = (TextView) view.findViewById(R.id.patient_pinDialog_nameTextView);
        TextView addressTextView = (TextView) view.findViewById(R.id.patient_pinDialog_addressTextView);
        TextView phoneTextView = (TextView) view.findViewById(R.id.patient_pinDialog_phone);
        TextView faxTextView = (TextView) view.findViewById(R.id.patient_pinDialog_fax);

        //pharmacy details
        nameTextView.setText(pharmacy.getName());
        // Builds two lines: the street, then city, the comma_space string, state, a space and zip.
        // For example, street "1 Elm St", city "Austin", state "TX" and zip "78701" give "1 Elm
        // St" over "Austin" + comma_space + "TX 78701".
        addressTextView.setText(pharmacy.getAddress().getStreet() + "\n" +
                pharmacy.getAddress().getCity() + parent.getContext().getString(R.string.comma_space) +
                pharmacy.getAddress().getState() + " " + pharmacy.getAddress().getZip());
        phoneTextView.setText("Phone: " + pharmacy.getPhone());
        faxTextView.setText("Fax: " + pharmacy.getFax());
        // Linkify turns recognised map addresses in the text into links, and here it runs only
        // when the preference is set.
        if(mPreferenceUtil.getMapAppExists())
        {
            Linkify.addLinks(addressTextView, Linkify.MAP_ADDRESSES);
            addressTextView.setLinkTextColor(parent.getResources().getColor(R.color.teal));
        }

        // A new listener on each call binds the button to this position's pharmacy, so a recycled
        // card never keeps the previous card's pharmacy.
        mDefaultButton.setOnClickListener(new OnListButtonClick(pharmacy));

        return view;
    }

    private class OnListButtonClick implements View.OnClickListener {

        /**
         * The pharmacy captured when the card was bound; a click passes it unchanged to the
         * callback.
         */
        private Pharmacy pharmacy;

        public OnListButtonClick(Pharmacy pharmacy) {
            this.pharmacy = pharmacy;
        }

        @Override
        public void onClick(View v) {
            mCallback.setDefaultPharmacy(pharmacy);
        }
    }
}
