/*
 * Runs a search-then-request flow. goButtonClicked sends the search bar's text to
 * QueryDoctorsAsync, whose results fill a PrescriberCardListAdapter, and the adapter's setDoctor
 * callback starts RequestDoctorAsync for the chosen doctor. A sent request, like the skip button,
 * ends in goToNextStep, which asks the host activity whether it came from My Doctors and loads
 * that screen or the pharmacy step. Both tasks show the progress bar before starting, and every
 * callback returns early if the activity is gone or the fragment is hidden.
 */
package com.dravitor.android.ui.patient.prescriber;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.google.inject.Inject;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Lets the patient search prescribers by name and send a request to one. Reached from My Doctors
 * or as the first step of the first-time setup, which goes on to the pharmacy selection.
 */
public class PrescriberSelectionFragment extends RightLockedRoboFragment implements PrescriberCardListAdapter.Callbacks {

    public static final String TAG = PrescriberSelectionFragment.class.getSimpleName();

    /**
     * Set by injection; used on pool threads for both the search and the request.
     */
    @Inject
    private NetworkClient mNetworkClient;

    /**
     * PrescriberSelectionFragment$$ViewInjector assigns these view fields directly.
     */
    ListView mListView;
    ProgressBar mProgressBar;
    TextView mErrorText;
    EditText mSearchBar;
    TextView mNoDoctorByNameFound;
    Button mSkipButton;

    /**
     * Cast from the activity in onAttach, so it is set before onViewCreated reads isFromMyDocs.
     */
    private Callbacks mCallback;

    public interface Callbacks {
        /**
         * True when this screen was opened from My Doctors.
         */
        boolean isFromMyDocs();

        void loadMyDocs();

        /**
         * Next step of the first-time setup.
         */
        void loadPharmacy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for an activity that doesn't implement Callbacks, and the rethrown
            // exception names the interface the host is missing.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PrescriberSelectionFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_prescriber_selection, container, false);
        // Binds the view fields from the inflated layout; onViewCreated reads mSkipButton after
        // this.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipping is a step of the first-time setup only.
        mSkipButton.setVisibility(mCallback.isFromMyDocs() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void goButtonClicked() {
        // The text is sent exactly as typed, without trimming, and an empty bar still starts a
        // query.
        new QueryDoctorsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSearchBar.getText().toString());
    }

    public void skipThisStep() {
        goToNextStep();
    }

    @Override
    public void setDoctor(Doctor doctor) {
        // Called by the adapter when the patient picks a card; the Doctor object itself is passed
        // to the client.
        new RequestDoctorAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, doctor);
    }

    /**
     * Shared by the skip button and a sent request, so both leave this screen the same way.
     */
    private void goToNextStep() {
        if (mCallback.isFromMyDocs()) {
            mCallback.loadMyDocs();
        } else {
            mCallback.loadPharmacy();
        }
    }

    /**
     * Hides the list and every message so a search or request starts from just the spinner;
     * callers must show the list again themselves.
     */
    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        mNoDoctorByNameFound.setVisibility(View.GONE);
    }

    /**
     * Does not bring the list back, so after a failed request the earlier results stay hidden
     * until the next search.
     */
    private void showError() {
        mProgressBar.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
    }

    private class QueryDoctorsAsync extends BaseRestAsync<String, List<Doctor>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Result<List<Doctor>> doInBackground(String... params) {
            return mNetworkClient.queryDoctors(params[0]);
        }

        @Override
        public void onSuccess(List<Doctor> doctors) {
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;

            mProgressBar.setVisibility(View.GONE);
            // An empty match list shows the no-name message and leaves the list hidden, as
            // showProgressBar left it.
            if (doctors.isEmpty()) {
                mNoDoctorByNameFound.setVisibility(View.VISIBLE);
            } else {
                // Each successful search replaces any earlier results with a new adapter.
                mListView.setAdapter(new PrescriberCardListAdapter(doctors, PrescriberSelectionFragment.this));
                mListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to search doctors", error);
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to search doctors");
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to search doctors");
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;
            // Only the spinner goes away; the list and every message stay hidden.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * NetworkClient.requestDoctor only tells success from failure, so false is handled as a
     * failure.
     */
    private class RequestDoctorAsync extends BaseRestAsync<Doctor, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Result<Boolean> doInBackground(Doctor... params) {
            // The client's boolean is wrapped in a Result so it reaches onSuccess like the search
            // task's value.
            return new Result<Boolean>(mNetworkClient.requestDoctor(params[0]));
        }

        @Override
        public void onSuccess(Boolean requested) {
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;

            mProgressBar.setVisibility(View.GONE);
            // On true the patient moves on at once; on false the earlier results come back so
            // another doctor can be picked.
            if (requested) {
                Toast.makeText(getActivity(), getString(R.string.doctor_request_sent), Toast.LENGTH_SHORT).show();
                goToNextStep();
            } else {
                mListView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getString(R.string.doctor_request_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to request a doctor", error);
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;
            // Unlike a false answer, a failure or timeout shows the error text and leaves the
            // results hidden.
            showError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to request a doctor");
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to request a doctor");
            if (getActivity() == null || PrescriberSelectionFragment.this == null || !PrescriberSelectionFragment.this.isVisible())
                return;
            // As in the search task, only the spinner is hidden here.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
