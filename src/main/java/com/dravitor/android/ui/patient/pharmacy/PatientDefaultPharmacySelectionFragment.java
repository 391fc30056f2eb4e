/*
 * Finds pharmacies near a place and saves the one the patient picks, either as the patient's
 * default pharmacy or as the pharmacy of the host's prescription. The host activity is cast to
 * Callbacks in onAttach, and the patient's address is read from the JSON argument in onCreate;
 * both must be in place before onViewCreated, which shows the list and starts a search near that
 * address. Typed text goes through SearchPharmaciesAsync, which geocodes in the background. Device
 * locations and picked suggestions are searched by coordinates through GetNearPharmaciesAsync.
 * Both lookups share PharmaciesAsync for the progress bar, the list and the error text, while
 * setDefaultPharmacy sends one of two update tasks that report back through Callbacks.
 */
package com.dravitor.android.ui.patient.pharmacy;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.UpdatePatient;
import com.dravitor.android.network.models.UpdatePrescription;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GeocoderUtil;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.dravitor.android.utils.GooglePlayServicesUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Lists pharmacies near the patient's address, near a typed place or the device's location, or
 * matching a typed name, and makes the chosen one the patient's default pharmacy or, when the
 * host selects a pharmacy for a prescription, that prescription's pharmacy.
 */
public class PatientDefaultPharmacySelectionFragment extends RightLockedRoboFragment implements
        PatientPharmacyCardListAdapter.Callbacks, PatientPharmacySearchAdapter.Callbacks {

    public static final String TAG = PatientDefaultPharmacySelectionFragment.class.getSimpleName();
    /**
     * Argument key whose value is the patient's Address as JSON. onCreate decodes it with Gson;
     * without arguments mPatientAddress stays null, and searchNearPatient then shows the
     * location-not-found message instead of searching.
     */
    public static final String ADDRESS_KEY = "address";
    /**
     * Search radius sent with every lookup.
     */
    private static final Integer SEARCH_RADIUS = 25;

    /**
     * Set by Guice field injection; the fragment never assigns these services itself.
     */
    @Inject
    private GeocoderUtil mGeocoderUtil;
    @Inject
    private GooglePlayServicesUtil mGooglePlayServicesUtil;
    @Inject
    private PreferenceUtil mPreferenceUtil;
    @Inject
    private NetworkClient mNetworkClient;
    @Inject
    private GoogleAnalyticsUtil mGoogleAnalyticsUtil;

    /**
     * PatientDefaultPharmacySelectionFragment$$ViewInjector assigns these view fields directly.
     */
    ProgressBar mProgressBar;
    AutoCompleteTextView mAutoCompleteTextView;
    Button mMapGeoLocationButton;
    Button mMapButton;
    Button mListButton;
    RelativeLayout mMapContainer;
    RelativeLayout mListContainer;
    ListView mListView;
    /**
     * Shared message area for the not-found, no-results, error and timeout texts; every pharmacy
     * lookup hides it again in onPreExecute.
     */
    TextView errorTextView;
    /**
     * Label for what the current list is based on: the patient's address, the typed text or the
     * current-location string.
     */
    TextView mCurrentLocation;

    /**
     * The attached activity, set in onAttach; it supplies the patient and prescription that get
     * changed and is told when a save succeeds.
     */
    private Callbacks mCallback;
    /**
     * Null when the fragment has no arguments; addressString turns null into an empty string, and
     * searchNearPatient refuses to search with it.
     */
    private Address mPatientAddress;

    /**
     * The host activity must implement this, or onAttach throws. fromSelectPharmacy decides which
     * object setDefaultPharmacy changes and which finished method is called.
     */
    public interface Callbacks {
        Patient getPatient();

        /**
         * Called once the default pharmacy has been saved.
         */
        void finishedUpdate();

        /**
         * True when a pharmacy is chosen for the prescription from getPrescription.
         */
        boolean fromSelectPharmacy();

        /**
         * setDefaultPharmacy changes the returned object in place before sending it, so the host
         * sees the new pharmacy id.
         */
        Prescription getPrescription();

        /**
         * Called only after the prescription update has reported true.
         */
        void finishedUpdateToPrescription();
    }

    /**
     * Receives the device location asked for by onGeoLocationClick.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The location can arrive after the fragment was detached or hidden. getString needs
            // an attached activity, and ButterKnife.reset has nulled the views after
            // onDestroyView, so the callback does nothing then.
            if (getActivity() == null || !isVisible()) return;
            mCurrentLocation.setText(getString(R.string.current_location));
            // Searches by the device coordinates with the same 25 radius as every other lookup.
            searchNear(new LookupLatLng(location.getLatitude(), location.getLongitude(), SEARCH_RADIUS));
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
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for hosts that don't implement Callbacks; it is rethrown with a message
        // naming the interface that is needed.
        try {
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientDefaultPharmacySelectionFragment.Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Gson returns null for a null JSON string, so a bundle without ADDRESS_KEY also
            // leaves the address null.
            mPatientAddress = GsonUtil.getGson().fromJson(getArguments().getString(ADDRESS_KEY), Address.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_default_pharmacy_selection, container, false);
        // Binds the view fields to this layout. ButterKnife.reset in onDestroyView clears them
        // again, which is why the async callbacks check visibility before touching views.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search adapter gets the text view, the geocoder and this fragment as its callbacks,
        // so its results come back through methods such as lookupAndPin.
        mAutoCompleteTextView.setAdapter(new PatientPharmacySearchAdapter(getActivity(), mAutoCompleteTextView, mGeocoderUtil, this));
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key, the done key or a hardware Enter all run the search; event is
                // null for plain IME actions, hence the null check. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    refresh();
                    return true;
                }
                return false;
            }
        });

        // Starts in list mode and loads pharmacies near the patient's address right away, so the
        // screen is filled before the user types anything.
        onListButtonClick();
        searchNearPatient();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getActivity().getApplicationContext());
        // getTracker can return null, in which case the screen view is not sent.
        if (tracker != null) {
            tracker.setScreenName("Pharmacy Selection Screen Patient");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Searches the typed text: as a place when the geocoder knows it, otherwise as a pharmacy name
     * near the patient's address. Empty text searches near the patient's address.
     */
    @Override
    public void refresh() {
        // Trimmed, so text made only of spaces counts as empty and falls back to the patient's
        // address.
        String text = mAutoCompleteTextView.getText().toString().trim();
        if (text.isEmpty()) {
            searchNearPatient();
            return;
        }
        // The label changes at once, before the background search has a result.
        mCurrentLocation.setText(text);
        // Argument order matters: SearchPharmaciesAsync treats params[0] as the patient's address
        // and params[1] as the typed text.
        new SearchPharmaciesAsync(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                addressString(mPatientAddress), text);
    }

    @Override
    public void lookupAndPin(android.location.Address address) {
        // The picked address is already geocoded, so its coordinates are searched directly without
        // the text lookup.
        searchNear(new LookupLatLng(address.getLatitude(), address.getLongitude(), SEARCH_RADIUS));
    }

    @Override
    public void setDefaultPharmacy(Pharmacy pharmacy) {
        // In prescription mode the patient's default pharmacy is left untouched; only the
        // prescription's pharmacy changes.
        if (mCallback.fromSelectPharmacy()) {
            Prescription prescription = mCallback.getPrescription();
            // The pharmacy id is set and the waiting-for-patient flag cleared on the host's
            // prescription object before it is sent; its id goes along as a string.
            prescription.setPharmacyId(pharmacy.getId());
            prescription.setWaitForPatientToChoosePharmacy(false);
            new UpdatePrescriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new UpdatePrescription(prescription, prescription.getId().toString()));
        } else {
            // The host's own patient is changed, since finishedUpdate hands that object on.
            Patient patient = mCallback.getPatient();
            // The host's patient now carries the new default id before the request goes out.
            patient.setDefaultPharmacyId(pharmacy.getId());
            new UpdatePharmacyAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdatePatient(patient));
        }
    }

    /**
     * The location comes back later through mLocationListener.onLocationChanged, which relabels
     * the list and searches by coordinates.
     */
    public void onGeoLocationClick() {
        mGeocoderUtil.getGeoLocation(mLocationListener, getActivity(), this);
    }

    /**
     * The map is not drawn here; its container is shown in place of the list.
     */
    public void onMapButtonClicked() {
        mMapContainer.setVisibility(View.VISIBLE);
        mListContainer.setVisibility(View.GONE);
    }

    public void onListButtonClick() {
        mListContainer.setVisibility(View.VISIBLE);
        mMapContainer.setVisibility(View.GONE);
    }

    /**
     * Called by GeocoderUtil when the network location provider is off: offers the location
     * settings.
     */
    public void requestLocationServices(final Context context) {
        // Built with the context it is given rather than the fragment's activity, so it works from
        // whichever context GeocoderUtil passes.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.location_services_disabled))
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings screen; this fragment does not search
                        // again by itself afterwards.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void searchNearPatient() {
        // No search is started without an address; the progress bar is left as it is and only the
        // message is shown.
        if (mPatientAddress == null) {
            errorTextView.setText(getString(R.string.pharmacy_location_not_found));
            errorTextView.setVisibility(View.VISIBLE);
            return;
        }
        mCurrentLocation.setText(addressString(mPatientAddress));
        // Only the address is passed, so SearchPharmaciesAsync geocodes it and searches near it
        // instead of by name.
        new SearchPharmaciesAsync(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                addressString(mPatientAddress));
    }

    private void searchNear(LookupLatLng lookupLatLng) {
        new GetNearPharmaciesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lookupLatLng);
    }

    /**
     * Joins street and city with a space, adds the comma_space string, then state and zip
     * separated by a space. The result is both the label text and the place that the background
     * geocoder looks up.
     */
    private String addressString(Address address) {
        if (address == null) {
            return "";
        }
        return address.getStreet() + " " + address.getCity() + getString(R.string.comma_space)
                + address.getState() + " " + address.getZip();
    }

    private void showPharmacies(List<Pharmacy> pharmacies) {
        mProgressBar.setVisibility(View.GONE);
        // An empty list clears the adapter so that the previous results don't stay on screen under
        // the no-pharmacies message.
        if (pharmacies.isEmpty()) {
            mListView.setAdapter(null);
            errorTextView.setText(getString(R.string.no_pharmacies_found));
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            errorTextView.setVisibility(View.GONE);
            // The card adapter gets this fragment as its callbacks together with the preference
            // helper.
            mListView.setAdapter(new PatientPharmacyCardListAdapter(pharmacies, this, mPreferenceUtil));
        }
    }

    private void showError(String message) {
        mProgressBar.setVisibility(View.GONE);
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Base of both pharmacy lookups: the spinner while loading, the list or an error after.
     */
    private abstract class PharmaciesAsync<P> extends BaseRestAsync<P, List<Pharmacy>> {

        /**
         * Clears any earlier message and shows the spinner; each outcome hides the spinner again
         * through showPharmacies or showError.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            errorTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List<Pharmacy> pharmacies) {
            // Results can arrive after the fragment is gone or hidden, when views may be null and
            // getString may throw, so they are dropped then.
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            showPharmacies(pharmacies);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get pharmacies", error);
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            showError(getString(R.string.an_error_occurred_trying_to_get_pharmacies));
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get pharmacies");
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            showError(getString(R.string.timed_out_while_trying_to_get_pharmacies));
        }

        /**
         * A place that could not be geocoded also ends here.
         */
        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get pharmacies");
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            showError(getString(R.string.pharmacy_location_not_found));
        }
    }

    /**
     * Searches only by the coordinates in params[0].
     */
    private class GetNearPharmaciesAsync extends PharmaciesAsync<LookupLatLng> {
        @Override
        protected Result<List<Pharmacy>> doInBackground(LookupLatLng... params) {
            return mNetworkClient.getNearPharmacy(params[0]);
        }
    }

    /**
     * params[0] is the patient's address. params[1], when given, is typed text: pharmacies near
     * it when it is a place, else pharmacies of that name near the patient's address. The geocoder
     * blocks, so it runs here in the background.
     */
    private class SearchPharmaciesAsync extends PharmaciesAsync<String> {

        /**
         * The activity given at creation; the geocoder lookups need a Context.
         */
        private Context mContext;

        public SearchPharmaciesAsync(Context context) {
            mContext = context;
        }

        @Override
        protected Result<List<Pharmacy>> doInBackground(String... params) {
            // With typed text, for example "Oak Street": if the geocoder finds it, pharmacies near
            // that place are returned. Otherwise the patient's address is geocoded and searched
            // for pharmacies named "Oak Street" near it. With only the address, pharmacies near
            // the address are returned.
            if (params.length > 1) {
                LookupLatLng typedPlace = lookup(params[1]);
                if (typedPlace != null) {
                    return mNetworkClient.getNearPharmacy(typedPlace);
                }
            }
            LookupLatLng patientPlace = lookup(params[0]);
            if (patientPlace == null) {
                // A null list makes the empty-result path run, which shows the location-not-found
                // message.
                return new Result<List<Pharmacy>>((List<Pharmacy>) null);
            }
            if (params.length > 1) {
                return mNetworkClient.searchName(patientPlace, params[1]);
            }
            return mNetworkClient.getNearPharmacy(patientPlace);
        }

        private LookupLatLng lookup(String place) {
            // A null or empty list from the geocoder means no place was found.
            List<android.location.Address> addresses = mGeocoderUtil.getAddressesFromString(mContext, place);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            // Only the geocoder's first match is used, with the shared search radius.
            return new LookupLatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude(), SEARCH_RADIUS);
        }
    }

    /**
     * NetworkClient.updatePharmacy only tells success from failure, so false is handled as a
     * failure.
     */
    private class UpdatePharmacyAsync extends BaseRestAsync<UpdatePatient, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner only; unlike the lookups, it leaves the error text as it is.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result<Boolean> doInBackground(UpdatePatient... params) {
            // The boolean answer is wrapped so that BaseRestAsync passes it to onSuccess.
            return new Result<Boolean>(mNetworkClient.updatePharmacy(params[0]));
        }

        @Override
        public void onSuccess(Boolean updated) {
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            mProgressBar.setVisibility(View.GONE);
            // True hands control back to the host; false keeps the user on this screen with a
            // toast so they can pick again.
            if (updated) {
                mCallback.finishedUpdate();
            } else {
                Toast.makeText(getActivity(), getString(R.string.pharmacy_update_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to update the default pharmacy", error);
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.pharmacy_update_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to update the default pharmacy");
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.pharmacy_update_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to update the default pharmacy");
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            // An empty result only hides the spinner: there is no toast and the host is not told.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * NetworkClient.updatePrescription only tells success from failure, so false is handled as a
     * failure.
     */
    private class UpdatePrescriptionAsync extends BaseRestAsync<UpdatePrescription, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result<Boolean> doInBackground(UpdatePrescription... params) {
            // The same wrapping as for the patient update, so the true or false answer reaches
            // onSuccess.
            return new Result<Boolean>(mNetworkClient.updatePrescription(params[0]));
        }

        @Override
        public void onSuccess(Boolean updated) {
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            mProgressBar.setVisibility(View.GONE);
            // True lets the host move on from the prescription; false shows the same failure toast
            // as the patient update.
            if (updated) {
                mCallback.finishedUpdateToPrescription();
            } else {
                Toast.makeText(getActivity(), getString(R.string.pharmacy_update_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to update the prescription's pharmacy", error);
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.pharmacy_update_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to update the prescription's pharmacy");
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.pharmacy_update_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to update the prescription's pharmacy");
            if (getActivity() == null || PatientDefaultPharmacySelectionFragment.this == null || !PatientDefaultPharmacySelectionFragment.this.isVisible())
                return;
            // As with the patient update, an empty result only stops the spinner.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
