/*
 * Shows one prescribed drug with its pharmacy and refill history, and lets the patient act on it.
 * onCreate reads the drug (as JSON), the prescription id, the patient JSON and two flags from the
 * arguments. onViewCreated fills the drug fields and starts two background loads, the pharmacy and
 * the refill history, and a swipe refresh repeats both. Each REST task's UI callbacks return early
 * once the fragment has no activity or is not visible, so late results leave the view alone.
 * Toolbar and navigation changes go through the host's Callbacks, which onAttach requires.
 */
package com.dravitor.android.ui.patient.refills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.RefillHistory;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.patient.history.PatientRefillHistoryAdapter;
import com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionActivity;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GeocoderUtil;
import com.dravitor.android.utils.GooglePlayServicesUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import retrofit.RetrofitError;

/**
 * Shows one prescribed drug with its pharmacy. From here the patient requests a refill, picks a
 * pharmacy when the prescription waits for one, opens the prescription page or writes to the
 * doctor. The hosting activity must implement Callbacks.
 */
public class PrescriptionInformationFragment extends RightLockedRoboFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used as the log tag by every task below.
     */
    public static final String TAG = PrescriptionInformationFragment.class.getSimpleName();

    /**
     * Argument keys read in onCreate; a missing key counts as false, so the pharmacy choice is
     * hidden and the refill button shown.
     */
    public static final String SUBMITTED_TO_DOCTOR_KEY = "submitted_to_doctor";
    public static final String SELECT_PHARMACY_KEY = "select_pharmacy";

    @Inject
    private GeocoderUtil mGeocoderUtil;
    @Inject
    private GooglePlayServicesUtil mGooglePlayServicesUtil;
    @Inject
    private PreferenceUtil mPreferenceUtil;
    @Inject
    private NetworkClient mNetworkClient;

    /**
     * PrescriptionInformationFragment$$ViewInjector assigns these view fields directly.
     */
    ProgressBar mInformationProgressBar;
    LinearLayout mInformationLayout;
    LinearLayout mRefillButtonLayout;
    LinearLayout mSelectPharmacyLayout;
    RelativeLayout mMapContainer;
    TextView mPharmacyName;
    TextView mPharmacyAddress;
    TextView mPharmacyPhone;
    TextView mPharmacyFax;
    TextView informationErrorTextView;
    TextView dosageTextView;
    TextView numberTextView;
    TextView routeTextView;
    TextView frequencyTextView;
    TextView notesTextView;
    TextView mViewPrescriptionTextView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The refill history has no binding in the injector; onCreateView looks it up.
     */
    View mRefillHistoryLayout;
    ListView mRefillHistoryListView;

    /**
     * Set in onAttach. It is used from onViewCreated to onDestroyView to show and hide the drug
     * name, and by the message and web page actions.
     */
    private Callbacks mCallback;
    private Drug mDrug;
    /**
     * getInt gives 0 for a missing key, so this is never null after onCreate. Its toString is the
     * id sent with the history and refill requests.
     */
    private Integer mPrescriptionId;
    /**
     * Passed on unchanged to the pharmacy selection activity.
     */
    private String mPatientJson;
    private boolean mSubmittedToDoctor;
    private boolean mSelectPharmacy;
    /**
     * Passed on to the pharmacy selection activity as its single-user flag.
     */
    private boolean mOnlyOneAccount;

    public interface Callbacks {
        /**
         * Shows the drug name in the toolbar in place of the logo.
         */
        void showDrugname(String drugName);

        void hideDrugname();

        void loadWebViewFromURL(String url);

        void loadNewMessageFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time when the host lacks Callbacks, before any later call could
        // need it.
        try {
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the host must implement.
            throw new ClassCastException("Does not implement PrescriptionInformationFragment.Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: with none set, getArguments returns null and the first read
        // throws.
        Bundle arguments = getArguments();
        mSubmittedToDoctor = arguments.getBoolean(SUBMITTED_TO_DOCTOR_KEY, false);
        mSelectPharmacy = arguments.getBoolean(SELECT_PHARMACY_KEY, false);
        mOnlyOneAccount = arguments.getBoolean(PatientRefillFragment.SINGLE_USER_KEY, false);
        mPrescriptionId = arguments.getInt(PatientRefillFragment.PRESCRIPTION_KEY);
        mPatientJson = arguments.getString(PatientRefillFragment.PATIENT_ITEM_KEY);
        mDrug = GsonUtil.getGson().fromJson(arguments.getString(PatientRefillFragment.DRUG_KEY), Drug.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescription_information, container, false);
        // Must run before the next line, because it assigns mSwipeRefreshLayout and the other view
        // fields.
        ButterKnife.inject(this, view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRefillHistoryLayout = view.findViewById(R.id.information_refill_history_layout);
        mRefillHistoryListView = (ListView) view.findViewById(R.id.information_refill_history);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name stays in the toolbar until onDestroyView asks the host to hide it.
        mCallback.showDrugname(mDrug.getName());

        showDrug();
        // The pharmacy choice is offered only while the prescription waits for it, and a refill
        // can't be asked for while one is with the doctor.
        mSelectPharmacyLayout.setVisibility(mSelectPharmacy ? View.VISIBLE : View.GONE);
        mRefillButtonLayout.setVisibility(mSubmittedToDoctor ? View.GONE : View.VISIBLE);

        // Both loads run at once. Only the pharmacy path turns the refresh indicator off.
        loadPharmacy();
        loadRefillHistory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields. The tasks' isVisible checks keep late results from
        // reaching them.
        ButterKnife.reset(this);
        mCallback.hideDrugname();
    }

    @Override
    public void onRefresh() {
        // loadPharmacy turns the indicator off on each path: at once when there is no pharmacy, or
        // in the task's callbacks.
        mSwipeRefreshLayout.setRefreshing(true);
        loadPharmacy();
        loadRefillHistory();
    }

    private void showDrug() {
        // textOf maps null to an empty string. A dosage of "10" with null units shows "10 " with a
        // trailing space.
        dosageTextView.setText(textOf(mDrug.getDosage()) + " " + textOf(mDrug.getDosageUnits()));
        numberTextView.setText(textOf(mDrug.getNumberOfPills()));
        routeTextView.setText(textOf(mDrug.getRoute()));
        frequencyTextView.setText(textOf(mDrug.getFrequency()));
        notesTextView.setText(textOf(mDrug.getNotes()));
    }

    private String textOf(String value) {
        // Without this, string concatenation would show the word "null" for a missing field.
        return value == null ? "" : value;
    }

    private void loadPharmacy() {
        // Hides the error from an earlier failed attempt before trying again.
        informationErrorTextView.setVisibility(View.GONE);
        // With no pharmacy id no request is made. The refresh indicator is cleared here because no
        // task will clear it.
        if (mDrug.getPharmacyId() == null) {
            // No pharmacy chosen yet
            mPharmacyName.setText(getString(R.string.no_pharmacy_selected));
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // THREAD_POOL_EXECUTOR lets this request run alongside the history request rather than
        // queueing behind it on the serial default executor.
        new GetPharmacyAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDrug.getPharmacyId());
    }

    private void loadRefillHistory() {
        // The prescription id goes as a string to getRefillHistory.
        new GetRefillHistoryAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPrescriptionId.toString());
    }

    /**
     * Lists the timeline with PatientRefillHistoryAdapter, whose rows ask the activity to open
     * their prescription page. The list is as tall as its rows, since it sits in the scroll view.
     */
    private void showRefillHistory(RefillHistory refillHistory) {
        // A null or empty timeline hides the whole history section.
        if (refillHistory.getTimeline() == null || refillHistory.getTimeline().isEmpty()) {
            mRefillHistoryLayout.setVisibility(View.GONE);
            return;
        }
        mRefillHistoryListView.setAdapter(new PatientRefillHistoryAdapter(getActivity(), refillHistory.getTimeline(), getActivity()));
        // Runs after the adapter is set, since the height is computed from its rows.
        PatientRefillFragment.setListViewHeightBasedOnChildren(mRefillHistoryListView);
        // Shown only once rows exist, so an empty list never appears.
        mRefillHistoryLayout.setVisibility(View.VISIBLE);
    }

    private void showPharmacy(Pharmacy pharmacy) {
        mPharmacyName.setText(pharmacy.getName());
        // With no address the address view keeps whatever text it had before.
        if (pharmacy.getAddress() != null) {
            // Builds the street on one line, then the city, the comma_space string, the state, a
            // space and the zip on the next.
            mPharmacyAddress.setText(pharmacy.getAddress().getStreet() + "\n" +
                    pharmacy.getAddress().getCity() + getString(R.string.comma_space) +
                    pharmacy.getAddress().getState() + " " + pharmacy.getAddress().getZip());
        }
        mPharmacyPhone.setText("Phone: " + pharmacy.getPhone());
        mPharmacyFax.setText("Fax: " + pharmacy.getFax());
    }

    /**
     * Sends the refill request for this prescription. On success the fragment leaves the screen;
     * on failure it stays, so the patient can try again.
     */
    public void refillButton() {
        new RequestRefillAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPrescriptionId.toString());
    }

    /**
     * Opens the pharmacy selection for this prescription. The selection activity updates the
     * prescription and then starts the main activity again.
     */
    public void selectPharmacy() {
        // The cast chooses the Integer constructor among its overloads. Only the id is set, so the
        // JSON sent carries just the prescription id.
        Prescription prescription = new Prescription((Integer) null);
        prescription.setId(mPrescriptionId);
        Gson gson = GsonUtil.getGson();

        Intent intent = new Intent(getActivity(), PatientDefaultPharmacySelectionActivity.class);
        // Tells the selection activity it is choosing a pharmacy for this prescription.
        intent.putExtra(PatientDefaultPharmacySelectionActivity.SELECT_PHARMACY_KEY, true);
        intent.putExtra(PatientDefaultPharmacySelectionActivity.PRESCRIPTION_ITEM_KEY, gson.toJson(prescription));
        intent.putExtra(PatientDefaultPharmacySelectionActivity.PATIENT_ITEM_KEY, mPatientJson);
        intent.putExtra(PatientDefaultPharmacySelectionActivity.SINGLE_USER_KEY, mOnlyOneAccount);
        startActivity(intent);
    }

    public void messageDoctorButton() {
        mCallback.loadNewMessageFragment();
    }

    public void showWebViewFragment() {
        // The URL is the api_prescriptions string, then the prescription id, then the slash_fax
        // string.
        mCallback.loadWebViewFromURL(getString(R.string.api_prescriptions) + mPrescriptionId + getString(R.string.slash_fax));
    }

    /**
     * Called by GeocoderUtil when the network location provider is off: offers the location
     * settings.
     */
    public void requestLocationServices(final Context context) {
        // Builds the dialog on the given context, which must be an activity for a dialog to be
        // shown.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.location_services_disabled))
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings. The result is not awaited.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only dismisses the dialog; location stays off.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Shows the progress bar before the request. Success, failure, timeout and an empty result
     * each hide it and stop the refresh indicator.
     */
    private class GetPharmacyAsync extends BaseRestAsync<Integer, Pharmacy> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mInformationProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result<Pharmacy> doInBackground(Integer... params) {
            // params[0] is the pharmacy id passed by loadPharmacy.
            return mNetworkClient.getPharmacyById(params[0]);
        }

        @Override
        public void onSuccess(Pharmacy pharmacy) {
            // Skips all view updates when the fragment has left its activity or is hidden.
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            mInformationProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            showPharmacy(pharmacy);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get the pharmacy", error);
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            mInformationProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            // Failure and timeout show the error text, which the next loadPharmacy hides again.
            informationErrorTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get the pharmacy");
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            mInformationProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            informationErrorTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEmptyResult() {
            // An empty result shows no error, and the pharmacy name keeps its earlier text.
            Log.w(TAG, "Empty result returned while trying to get the pharmacy");
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            mInformationProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Without a history the page still shows the drug, so the other outcomes are only logged.
     */
    private class GetRefillHistoryAsync extends BaseRestAsync<String, RefillHistory> {

        /**
         * Shows no progress bar, so only the list appearing tells the user the history loaded.
         */
        @Override
        protected Result<RefillHistory> doInBackground(String... params) {
            // params[0] is the prescription id as a string.
            return mNetworkClient.getRefillHistory(params[0]);
        }

        @Override
        public void onSuccess(RefillHistory refillHistory) {
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            // The result is dropped when the fragment is hidden.
            showRefillHistory(refillHistory);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get the refill history", error);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get the refill history");
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get the refill history");
        }
    }

    /**
     * Shows the progress bar for the refill request. Success leaves the screen, while failure and
     * timeout show a toast and keep it.
     */
    private class RequestRefillAsync extends BaseRestAsync<String, Prescription> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mInformationProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result<Prescription> doInBackground(String... params) {
            // params[0] is the prescription id as a string from refillButton.
            return mNetworkClient.requestRefill(params[0]);
        }

        @Override
        public void onSuccess(Prescription prescription) {
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            mInformationProgressBar.setVisibility(View.GONE);
            // The toast is shown before the back stack is popped, while getActivity is still
            // available.
            Toast.makeText(getActivity(), getString(R.string.refill_requested), Toast.LENGTH_SHORT).show();
            // Back to the refills, which load again and show the drug as submitted.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to request a refill", error);
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            mInformationProgressBar.setVisibility(View.GONE);
            // Failure and timeout show the same message. The button stays visible, so the patient
            // can try again.
            Toast.makeText(getActivity(), getString(R.string.refill_request_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to request a refill");
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            mInformationProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.refill_request_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to request a refill");
            if (getActivity() == null || PrescriptionInformationFragment.this == null || !PrescriptionInformationFragment.this.isVisible())
                return;
            // An empty result only hides the progress bar: no toast is shown and the screen stays.
            mInformationProgressBar.setVisibility(View.GONE);
        }
    }
}
