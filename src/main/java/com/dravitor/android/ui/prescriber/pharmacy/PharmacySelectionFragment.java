/*
 * Holds one search point in mLatitude and mLongitude and fills the card list with pharmacies found
 * around it. Searches run in FindPharmaciesAsync. It geocodes a place off the main thread, asks
 * the server for nearby pharmacies or for a name match, and adopts the point it used only in
 * onSuccess. lookupAndPin and a device location fix set the point directly before searching.
 * refresh reruns a search from the search field's text. sendScript stamps the chosen pharmacy's id
 * into the prescription read from the arguments and posts it; after a successful post the
 * activity's Callbacks drop the composed script and this screen is popped.
 */
package com.dravitor.android.ui.prescriber.pharmacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Address;
import com.dravitor.android.network.models.LookupLatLng;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendPrescription;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GeocoderUtil;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.dravitor.android.utils.GooglePlayServicesUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Finds pharmacies near the patient's address, near the device's location, near an address typed
 * in the search field, or by a name typed there, and sends the current prescription to the one
 * picked. The pharmacies show in the list; the map container stays empty. The host activity must
 * implement Callbacks.
 */
public class PharmacySelectionFragment extends RightLockedRoboFragment implements PharmacySearchAdapter.Callbacks, PharmacyCardListAdapter.Callbacks {
    public static final String TAG = PharmacySelectionFragment.class.getSimpleName();
    /**
     * Argument key for the patient's Address serialized as JSON. The prescription is read from the
     * separate key ScriptFragment.SEND_SCRIPT_KEY.
     */
    public static final String ADDRESS_KEY = "address";

    @Inject
    private GeocoderUtil mGeocoderUtil;
    @Inject
    private PreferenceUtil mPreferenceUtil;
    @Inject
    private NetworkClient mNetworkClient;
    // AnnotationDatabaseImpl lists these for this class; RoboGuice injects no field of it without them.
    @Inject
    private GooglePlayServicesUtil mGooglePlayServicesUtil;
    @Inject
    private GoogleAnalyticsUtil mGoogleAnalyticsUtil;

    // Bound by PharmacySelectionFragment$$ViewInjector
    ProgressBar mProgressBar;
    AutoCompleteTextView mAutoCompleteTextView;
    ImageButton mMapGeolocationButton;
    Button mMapButton;
    Button mListButton;
    RelativeLayout mMapContainer;
    RelativeLayout mListContainer;
    ListView mListView;
    TextView errorTextView;
    TextView mCurrentLocation;

    /**
     * Set in onAttach. It is used only after a successful send, in afterSendScriptAction.
     */
    private Callbacks mCallbacks;
    /**
     * Parsed from the arguments. It stays null without arguments, and then no first search runs.
     */
    private Address mPatientAddress;
    /**
     * Parsed from the arguments. sendScript writes the pharmacy id into it and posts it, so it
     * must be non-null by then. Whether it is null is also passed to the card adapter.
     */
    private SendPrescription mSendPrescription;
    /**
     * Built empty. Each successful search replaces its pharmacies field.
     */
    private PharmacyCardListAdapter mPharmacyCardListAdapter;
    /**
     * The point the pharmacies are searched around; null until one is known.
     */
    private Double mLatitude;
    /**
     * Always assigned together with mLatitude, so the two are both null or both set.
     */
    private Double mLongitude;

    public interface Callbacks {
        void loadWebViewFromURL(String url, boolean isLoggedIn);
        void setResetScript(boolean resetScript);
        void setRxViews(ArrayList<View> rxViews);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without Callbacks fails as soon as it attaches, not at the first send.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Does not implement PharmacySelectionFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pharmacy_selection, container, false);
        // Binds the view fields that onViewCreated and the tasks use. ButterKnife.reset in
        // onDestroyView clears them again.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            Gson gson = GsonUtil.getGson();

            mPatientAddress = gson.fromJson(getArguments().getString(ADDRESS_KEY), Address.class);
            mSendPrescription = gson.fromJson(getArguments().getString(ScriptFragment.SEND_SCRIPT_KEY), SendPrescription.class);
        }

        // Starts with an empty list, which FindPharmaciesAsync fills.
        mPharmacyCardListAdapter = new PharmacyCardListAdapter(new ArrayList<Pharmacy>(), this, mPreferenceUtil, mSendPrescription != null);
        mListView.setAdapter(mPharmacyCardListAdapter);

        mAutoCompleteTextView.setAdapter(new PharmacySearchAdapter(getActivity(), mAutoCompleteTextView, mGeocoderUtil, this));
        // Any editor action, whatever its id, hides the keyboard and runs refresh. Returning true
        // consumes it.
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                refresh();
                return true;
            }
        });

        // The list is shown first, not the map container.
        onMapListButtonClicked();

        // The first search is around the patient's address, when the script has one.
        String patientAddress = getAddressString(mPatientAddress);
        if (!TextUtils.isEmpty(patientAddress)) {
            mCurrentLocation.setText(patientAddress);
            // The patient's address is never taken as a pharmacy name. If the geocoder cannot
            // place it, the task returns no result and onEmptyResult shows the error.
            new FindPharmaciesAsync(patientAddress, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Joins the parts the address has, e.g. "1 Main St, Springfield, IL 62701".
     */
    private String getAddressString(Address address) {
        // A null address gives null, and an address with no parts gives an empty string. Both make
        // onViewCreated skip the first search.
        if (address == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{address.getStreet(), address.getCity(), address.getState()}) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(getString(R.string.comma_space));
                }
                builder.append(part);
            }
        }
        // The zip joins with a plain space, not a comma. With only a zip of 62701 the builder
        // holds " 62701", which trim turns into "62701".
        if (!TextUtils.isEmpty(address.getZip())) {
            builder.append(" ").append(address.getZip());
        }
        return builder.toString().trim();
    }

    private void hideKeyboard() {
        // Uses the search field's window token, since the keyboard was opened for that field.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
    }

    public void onMapGeoLocationButtonClicked() {
        // GeocoderUtil gets the listener that receives the fix and this fragment, which it can ask
        // to show the location services dialog.
        mGeocoderUtil.getGeoLocation(new CurrentLocationListener(), getActivity(), this);
    }

    public void onMapButtonClicked() {
        mMapContainer.setVisibility(View.VISIBLE);
        mListContainer.setVisibility(View.GONE);
    }

    public void onMapListButtonClicked() {
        mListContainer.setVisibility(View.VISIBLE);
        mMapContainer.setVisibility(View.GONE);
    }

    /**
     * Called by GeocoderUtil when the network location provider is off.
     */
    public void requestLocationServices(final Context context) {
        // Built on the passed context rather than getActivity.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.location_services_disabled))
                .setMessage(getString(R.string.location_services_message))
                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. Nothing here retries the lookup when
                        // the user returns.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Searches with the text of the search field: around the place it names, or, when it names no
     * place, for pharmacies of that name around the last point. An empty field searches around the
     * last point again.
     */
    @Override
    public void refresh() {
        // Trimmed, so a field holding only spaces counts as empty.
        String query = mAutoCompleteTextView.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            // With no point known yet, an empty field starts nothing and leaves the screen as it
            // is.
            if (mLatitude != null) {
                new FindPharmaciesAsync(null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // The typed text becomes the label before the lookup. It stays even if the lookup
            // fails.
            mCurrentLocation.setText(query);
            // May be a name: if the geocoder cannot place it and a point exists, the server is
            // searched for pharmacies of that name.
            new FindPharmaciesAsync(query, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void lookupAndPin(final android.location.Address address) {
        // The point is set before the search answers, unlike in FindPharmaciesAsync. A later empty
        // refresh uses it even if this search fails.
        mLatitude = address.getLatitude();
        mLongitude = address.getLongitude();
        // Without a place, the task skips the geocoder and searches around the point just set.
        new FindPharmaciesAsync(null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void sendScript(Pharmacy pharmacy) {
        // The list stays hidden until the send finishes, so no second pharmacy can be tapped
        // meanwhile.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Mutates the same object that the task posts on the next line.
        mSendPrescription.getPrescription().setPharmacyId(pharmacy.getId());

        new SendPrescriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSendPrescription);
    }

    /**
     * Runs after a successful send: "approved" counts as sent, anything else as queued. The
     * composed script is dropped, this screen is popped, and the prescription page opens when the
     * server returned an id.
     */
    private void afterSendScriptAction(Prescription prescription) {
        // Only the exact state "approved" counts as sent. A null prescription or state shows the
        // queued message.
        if (prescription != null && prescription.getState() != null && prescription.getState().equals("approved")) {
            Toast.makeText(getActivity(), getString(R.string.prescription_sent), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.prescription_in_queue), Toast.LENGTH_SHORT).show();
        }

        // The saved views and the composed script are dropped only after a successful post. A
        // failed send keeps them.
        mCallbacks.setRxViews(null);
        mCallbacks.setResetScript(true);

        getActivity().getSupportFragmentManager().popBackStack();
        if (prescription != null && prescription.getId() != null) {
            // For id 42 this is the api_prescriptions string, then "42", then the slash_fax
            // string.
            String rxURL = getString(R.string.api_prescriptions) + prescription.getId().toString() + getString(R.string.slash_fax);
            mCallbacks.loadWebViewFromURL(rxURL, true);
        }
    }

    private boolean isShowing() {
        // False once the fragment is detached or hidden. The task callbacks return early then,
        // because the views may already be reset.
        return getActivity() != null && PharmacySelectionFragment.this.isVisible();
    }

    private class CurrentLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // A fix that arrives after the user left is ignored and sets no point.
            if (!isShowing()) {
                return;
            }
            // The fix becomes the point at once, before the search answers.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mCurrentLocation.setText(getString(R.string.your_current_location));
            // The search runs around the fix directly, without the geocoder.
            new FindPharmaciesAsync(null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Looks the place up with the geocoder off the main thread, then asks for the pharmacies near
     * it. A query that names no place becomes a name search around the last point. With no point
     * at all the result is empty.
     */
    private class FindPharmaciesAsync extends BaseRestAsync<Void, List<Pharmacy>> {
        private Context mContext;
        private String mPlace;
        private boolean mMayBeName;
        private Double mFoundLatitude;
        private Double mFoundLongitude;

        FindPharmaciesAsync(String place, boolean mayBeName) {
            // Taken on the main thread when the task is made, because getActivity returns null
            // once the fragment is detached and doInBackground may run after that.
            mContext = getActivity().getApplicationContext();
            mPlace = place;
            mMayBeName = mayBeName;
            // A copy of the point at creation. doInBackground may replace it with a geocoded one,
            // and only onSuccess writes it back to the fragment.
            mFoundLatitude = mLatitude;
            mFoundLongitude = mLongitude;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An earlier error is hidden while the new search runs. The previous list stays until
            // a result replaces it.
            errorTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result<List<Pharmacy>> doInBackground(Void... params) {
            // A null place skips the geocoder and uses the copied point.
            if (mPlace != null) {
                List<android.location.Address> addresses = mGeocoderUtil.getAddressesFromString(mContext, mPlace);
                // Only the first address is used, and only when it has both coordinates.
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                    mFoundLatitude = addresses.get(0).getLatitude();
                    mFoundLongitude = addresses.get(0).getLongitude();
                } else if (mMayBeName && mFoundLatitude != null) {
                    // A name search keeps the old point, so onSuccess writes the same point back.
                    return mNetworkClient.searchName(new LookupLatLng(mFoundLatitude, mFoundLongitude, null), mPlace);
                } else {
                    // A place the geocoder cannot find, and that is not allowed to be a name or
                    // has no point to search around, gives no result.
                    return null;
                }
            }
            // Reached with a null place only when nothing has set a point yet, for example
            // lookupAndPin never called and no location fix.
            if (mFoundLatitude == null) {
                return null;
            }
            return mNetworkClient.getNearPharmacy(new LookupLatLng(mFoundLatitude, mFoundLongitude, null));
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to find pharmacies", error);
            if (!isShowing()) {
                return;
            }
            // The previous pharmacies stay in the list under the error text.
            mProgressBar.setVisibility(View.GONE);
            errorTextView.setText(getString(R.string.an_error_occurred_trying_to_find_pharmacies));
            errorTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List<Pharmacy> result) {
            if (!isShowing()) {
                return;
            }
            // The point searched is kept only now. If "Springfield" geocodes and the server
            // answers, later empty refreshes search around Springfield. If the call fails, the
            // earlier point stays.
            mLatitude = mFoundLatitude;
            mLongitude = mFoundLongitude;
            mProgressBar.setVisibility(View.GONE);

            // The adapter's list is replaced, not appended to.
            mPharmacyCardListAdapter.pharmacies = result;
            mPharmacyCardListAdapter.notifyDataSetChanged();
            // The list is then empty as well, so only the message shows.
            if (result.isEmpty()) {
                errorTextView.setText(getString(R.string.no_pharmacies_found));
                errorTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to find pharmacies");
            if (!isShowing()) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            errorTextView.setText(getString(R.string.timed_out_while_trying_to_find_pharmacies));
            errorTextView.setVisibility(View.VISIBLE);
        }

        /**
         * Also reached when no place could be found to search around.
         */
        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to find pharmacies");
            if (!isShowing()) {
                return;
            }
            // The earlier list stays under the error text, as in the other error paths.
            mProgressBar.setVisibility(View.GONE);
            errorTextView.setText(getString(R.string.pharmacy_error));
            errorTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the prescription. Each callback first checks that the fragment is still visible,
     * because after onDestroyView the injected views are null.
     */
    private class SendPrescriptionAsync extends BaseRestAsync<SendPrescription, Prescription> {
        @Override
        protected Result<Prescription> doInBackground(SendPrescription... params) {
            // The prescription already carries the pharmacy id set in sendScript.
            return mNetworkClient.postPrescription(params[0]);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to send prescription", error);
            if (!isShowing()) {
                return;
            }
            // Every outcome shows the list again and hides the progress bar, undoing sendScript.
            // Only onSuccess also leaves the screen.
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.script_failed_to_send), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Prescription result) {
            if (!isShowing()) {
                return;
            }
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            // Runs after the list is shown again, because this pops the screen and may open the
            // prescription page.
            afterSendScriptAction(result);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to send prescription");
            if (!isShowing()) {
                return;
            }
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_send_prescription), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while sending prescription");
            if (!isShowing()) {
                return;
            }
            // Unlike the other failures, an empty result returns to the list without a toast.
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
