/*
 * Shows refill requests as a searchable list with one row per prescribed drug. Each resume starts
 * GetRefillAsync on the thread pool. Its callbacks store the prescriptions, flatten them into drug
 * rows for RefillAdapter or show the error or no-refill text, and send load timings to analytics.
 * A text watcher on the search bar filters the stored prescriptions by patient or doctor name
 * prefix and rebuilds the list. Navigation goes through the hosting activity, which must implement
 * Callbacks.
 */
package com.dravitor.android.ui.prescriber.refills;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class RefillFragment extends RightLockedRoboFragment implements RefillAdapter.Callbacks {

    public static final String TAG = RefillFragment.class.getSimpleName();

    /**
     * Set by ButterKnife.inject in onCreateView and nulled by ButterKnife.reset in onDestroy; they
     * are public so the binder can write them.
     */
    public ProgressBar mProgressBar;
    public ListView mListView;
    public TextView mErrorTextView;
    public TextView mNoRefillTextView;
    public EditText mSearchBar;

    @Inject
    private NetworkClient mNetworkClient;
    @Inject
    private GoogleAnalyticsUtil mGoogleAnalyticsUtil;

    /**
     * The last successful result, used as the source for search filtering. It is null before the
     * first load and after an empty result.
     */
    private List<Prescription> mPrescriptions;
    private List<Prescription> mFilteredPrescriptions;
    private RefillFragment.Callbacks mCallback;
    /**
     * Chooses which analytics timing label the next successful load sends; it is cleared after the
     * first one.
     */
    private boolean mFirstSelectionOnScreen = true;
    /**
     * Start time in milliseconds for the next timing hit. It is set in onViewCreated and restarted
     * after each hit.
     */
    private Long mTimeTracker;
    /**
     * Only stored by setInProgress and returned by isInProgress; nothing else in this class reads
     * it.
     */
    private boolean mIsInProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails as soon as the fragment attaches to an activity that does not implement
        // Callbacks, not later at the first navigation call.
        try {
            mCallback = (RefillFragment.Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement RefillFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refill, container, false);
        // Fills the public view fields; this must happen before onViewCreated uses mSearchBar.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchBar.addTextChangedListener(new SearchBarTextWatcher());
        // Starts the clock for the "Time to first refill" hit.
        mTimeTracker = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this screen fetches the list again.
        loadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view fields. Code that may run later must check for null, which is why
        // hideAllViews checks mProgressBar.
        ButterKnife.reset(this);
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Utility method that fires off the rest call to get the refills and loads the refill list
     */
    @Override
    public void loadList() {
        // Hides every state view and shows only the spinner until one of the async callbacks picks
        // the final view.
        hideAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        // Uses the thread pool executor so this load does not queue behind other AsyncTasks on the
        // default serial executor.
        new GetRefillAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Utility method for all the logic behind displaying the refill list
     *
     * @param prescriptions the list to show
     */
    private void showList(List<Prescription> prescriptions) {
        // Every call starts from a blank state. A null or empty list shows only the no-refill
        // text.
        hideAllViews();
        if (prescriptions != null && !prescriptions.isEmpty()) {
            ArrayList<Drug> drugs = new ArrayList<>();
            for (Prescription prescription : prescriptions) {
                // Flattens the prescriptions into drug rows and copies each parent's patient,
                // pharmacy, creation time and ids onto its drugs so a row can stand alone. For
                // example, prescriptions with 2 and 3 medications give 5 rows.
                for (Drug drug : prescription.getPrescribedMedications()) {
                    drug.setPatientAddress(prescription.getPatientAddress());
                    drug.setPatientDOB(prescription.getPatientDateOfBirth());
                    drug.setPatientName(prescription.getPatientName());
                    drug.setCreatedAt(prescription.getCreatedAt());
                    drug.setPharmacyId(prescription.getPharmacyId());
                    drug.setPatientId(prescription.getPatientId());
                    drug.setPrescriptionId(prescription.getId());
                    drugs.add(drug);
                }
            }
            // A new adapter is built on every call, including each keystroke in the search bar.
            RefillAdapter refillAdapter = new RefillAdapter(drugs, this, mNetworkClient, getActivity());
            mListView.setAdapter(refillAdapter);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNoRefillTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Utility method to set all visibility to GONE
     */
    private void hideAllViews() {
        // Skips when the views are not bound, before inject or after reset. Only mProgressBar is
        // checked, because the other three are bound and cleared together with it.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.GONE);
            mNoRefillTextView.setVisibility(View.GONE);
        }
    }

    public void onRefreshClick(View view) {
        loadList();
    }

    public void onClearClick(View view) {
        // Setting empty text triggers the watcher, which refilters with an empty query and redraws
        // the list.
        mSearchBar.setText("");
    }

    @Override
    public boolean isInProgress() { return mIsInProgress; }

    @Override
    public void loadScriptFragment(Prescription prescription) {
        // The activity receives the prescription before it is asked to load the script screen.
        mCallback.setChangePrescription(prescription);
        mCallback.loadScriptFragment();
    }

    @Override
    public void setInProgress(boolean isInProgress) { mIsInProgress = isInProgress; }

    @Override
    public void loadRefillHistoryFragment(String refillId, String patientName) {
        mCallback.loadRefillHistoryFragment(refillId, patientName);
    }

    @Override
    public Activity getActivityFromFragment() {
        return getActivity();
    }

    private class SearchBarTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Lowercases and trims the query, then keeps prescriptions whose patient or doctor
            // name starts with it. For example, " an" becomes "an", so "Anna" matches but "Joan"
            // does not. An empty query keeps every prescription with at least one non-null name.
            // If nothing has loaded, the result is empty.
            mFilteredPrescriptions = new ArrayList<Prescription>();
            if (mPrescriptions != null) {
                for (Prescription prescription : mPrescriptions) {
                    if ((prescription.getPatientName() != null && prescription.getPatientName().toLowerCase().startsWith(s.toString().toLowerCase().trim()))
                            || (prescription.getDoctorName() != null && prescription.getDoctorName().toLowerCase().startsWith(s.toString().toLowerCase().trim()))) {
                        mFilteredPrescriptions.add(prescription);
                    }
                }
            }
            // An empty filter result shows the no-refill text, the same as an empty load.
            showList(mFilteredPrescriptions);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing
        }
    }

    /**
     * Each of the four callbacks returns early when the activity is gone or the fragment is not
     * visible, so a late response does not touch views.
     */
    private class GetRefillAsync extends BaseRestAsync<Void, List<Prescription>> {

        @Override
        protected Result<List<Prescription>> doInBackground(Void... params) {
            // A blocking network call, run off the main thread as doInBackground.
            return mNetworkClient.getRefillRequests();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get refill", error);
            if (getActivity() == null || RefillFragment.this == null || !RefillFragment.this.isVisible()) {
                return;
            }
            // Clears the spinner along with the other views so that only the error text remains.
            hideAllViews();
            mErrorTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List<Prescription> result) {
            if (getActivity() == null || RefillFragment.this == null || !RefillFragment.this.isVisible()) {
                return;
            }
            // Stores the full result for searching and shows it unfiltered, even if the search bar
            // still holds text; the filter applies again on the next edit.
            mPrescriptions = result;
            mFilteredPrescriptions = new ArrayList<>();
            showList(result);

            // The first successful load on this fragment reports time since view creation; later
            // loads report time since the previous hit.
            if (mFirstSelectionOnScreen) {
                mFirstSelectionOnScreen = false;
                sendFirstRefillTime();
            } else {
                sendNonFirstRefillTime();
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying get refill");
            if (getActivity() == null || RefillFragment.this == null || !RefillFragment.this.isVisible()) {
                return;
            }

            // A timeout ends in the same error view as a failure.
            hideAllViews();

            mErrorTextView.setVisibility(View.VISIBLE);
        }

        /**
         * Because mPrescriptions becomes null, later searches also produce an empty list and keep
         * showing the no-refill text.
         */
        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result return while trying to get refill");
            if (getActivity() == null || RefillFragment.this == null || !RefillFragment.this.isVisible()) {
                return;
            }

            // An empty result counts as no refills: the no-refill text shows.
            mPrescriptions = null;
            showList(null);
        }

    }

    /**
     * Interface for RefillFragment callbacks
     */
    public interface Callbacks {

        void  setChangePrescription(Prescription prescription);

        void loadRefillHistoryFragment(String refillId, String patientName);

        void loadScriptFragment();
    }

    /**
     * Sends the time from onViewCreated to the first successful load, then restarts the clock. For
     * example, a view created at 1000 ms and a success at 3500 ms give a value of 2500. Without a
     * tracker, no hit is sent but the clock still restarts.
     */
    private void sendFirstRefillTime() {
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getActivity().getApplicationContext());
        if (tracker != null) {
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory("Refill Test")
                    .setValue(System.currentTimeMillis() - mTimeTracker)
                    .setVariable("Time to first refill")
                    .build());
        }
        mTimeTracker = System.currentTimeMillis();
    }

    /**
     * Same as sendFirstRefillTime, but measures from the previous hit, or from the previous
     * successful load if there was no tracker, under the "Time to next refill" label.
     */
    private void sendNonFirstRefillTime() {
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getActivity().getApplicationContext());
        if (tracker != null) {
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory("Refill Test")
                    .setValue(System.currentTimeMillis() - mTimeTracker)
                    .setVariable("Time to next refill")
                    .build());
        }
        mTimeTracker = System.currentTimeMillis();
    }
}
