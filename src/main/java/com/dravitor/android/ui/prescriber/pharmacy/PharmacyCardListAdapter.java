/*
 * Fills a list of pharmacy cards from the supplied Pharmacy list, one card per entry, showing
 * name, a two-line address, phone and fax. The hosting Fragment must implement Callbacks, and the
 * constructor casts it at once so a wrong host fails early. When the adapter is built with
 * sendingScript true, each card's send button passes its own pharmacy to Callbacks.sendScript;
 * otherwise the button is hidden. The address becomes a tappable map link only when PreferenceUtil
 * reports that a map app exists.
 */
package com.dravitor.android.ui.prescriber.pharmacy;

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

public class PharmacyCardListAdapter extends BaseAdapter {

    public static final String TAG = PharmacyCardListAdapter.class.getSimpleName();

    /**
     * Implemented by the hosting fragment; sendScript receives the Pharmacy of the card whose send
     * button was tapped.
     */
    public interface Callbacks {
        void sendScript(Pharmacy pharmacy);
    }

    /**
     * The adapter keeps this reference rather than a copy, so edits to the list show only after
     * notifyDataSetChanged is called on the adapter.
     */
    public List<Pharmacy> pharmacies;
    private PreferenceUtil mPreferenceUtil;
    /**
     * Fixed for the adapter's life and read once per card to choose between wiring the send button
     * and hiding it.
     */
    private boolean mSendingScript = false;
    private Callbacks mCallback;

    public PharmacyCardListAdapter(List<Pharmacy> pharmacies, Fragment fragment, PreferenceUtil preferenceUtil, boolean sendingScript) {
        this.pharmacies = pharmacies;
        mPreferenceUtil = preferenceUtil;
        mSendingScript = sendingScript;
        try {
            // Casting here makes a fragment without Callbacks fail when the adapter is built
            // rather than on the first tap; the rethrow only replaces the message.
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PharmacyCardListAdapter.Callbacks");
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return pharmacies.size();
    }

    @Override
    public Pharmacy getItem(int position) {
        return pharmacies.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled card whose texts and listener are all overwritten
        // below; otherwise a new card is inflated with attach false, because the ListView adds it
        // itself.
        View view = convertView;
        Pharmacy pharmacy = getItem(position);

        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.pharmacies_card_item, parent, false);
        }

        Button sendButton = (Button) view.findViewById(R.id.pharmacyMapDialog_sendButton);

        TextView name = (TextView) view.findViewById(R.id.pinDialog_nameTextView);
        TextView address = (TextView) view.findViewById(R.id.pinDialog_addressTextView);
        TextView phone = (TextView) view.findViewById(R.id.pinDialog_phone);
        TextView fax = (TextView) view.findViewById(R.id.pinDialog_fax);


        name.setText(pharmacy.getName());

        // Example: street "12 Main St", city "Springfield", state "IL" and zip "62701" give "12
        // Main St" on the first line, then "Springfield", the comma_space string, and "IL 62701".
        String addressString =
                pharmacy.getAddress().getStreet() + "\n" +
                pharmacy.getAddress().getCity() + parent.getContext().getString(R.string.comma_space) +
                pharmacy.getAddress().getState() + " " +
                pharmacy.getAddress().getZip();
        address.setText(addressString);

        String phoneNumber = parent.getContext().getString(R.string.phone_colon) + " " + pharmacy.getPhone();
        phone.setText(phoneNumber);

        String faxNumber = parent.getContext().getString(R.string.fax_colon) + " " + pharmacy.getFax();
        fax.setText(faxNumber);

        // Linkify marks text it recognises as a map address as a link that opens a map, coloured
        // teal; without a map app the address stays plain text.
        if (mPreferenceUtil.getMapAppExists()) {
            Linkify.addLinks(address, Linkify.MAP_ADDRESSES);
            address.setLinkTextColor(parent.getResources().getColor(R.color.teal));
        }

        // Every card takes the same branch, so a recycled card never needs its visibility
        // restored, and each new listener replaces the one left on a recycled button.
        if (mSendingScript) {
            sendButton.setOnClickListener(new OnListButtonClick(pharmacy));
        } else {
            sendButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Captures the pharmacy at bind time, so a recycled card's button reports its current row, not
     * the row it first showed.
     */
    private class OnListButtonClick implements View.OnClickListener {

        private Pharmacy pharmacy;

        public OnListButtonClick(Pharmacy pharmacy) {
            this.pharmacy = pharmacy;
        }

        @Override
        public void onClick(View v) {
            mCallback.sendScript(pharmacy);
        }
    }
}
