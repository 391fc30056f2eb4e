/*
 * Loads the patient's doctors in a fixed two-step chain on each resume or swipe refresh.
 * GetAcceptedDoctorsAsync stores the accepted list in mAcceptedDoctors and only then starts
 * GetPendingDoctorsAsync, whose result is passed with that stored list to showDoctors to build the
 * adapter. The adapter calls back into removeAccepted or removeRequest, which run
 * RemoveDoctorAsync and, when the server answers true or false, reload through the same chain.
 * Callbacks that touch views first return early if the activity is gone or the fragment isn't
 * visible, so a late response changes nothing on screen.
 */
package com.dravitor.android.ui.patient.prescriber;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.DoctorRequestResponse;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.UpdateDoctor;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Shows the patient's doctors in two groups, pending requests and current doctors. A long press
 * on a row removes that doctor or request; the add button opens the doctor search.
 */
public class PatientMyPrescriberFragment extends RightLockedRoboFragment implements
        PrescribersExpandableListAdapter.Callbacks, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = PatientMyPrescriberFragment.class.getSimpleName();

    /**
     * Set by injection; every read and removal in this fragment goes through this client on a pool
     * thread.
     */
    @Inject
    private NetworkClient mNetworkClient;

    /**
     * PatientMyPrescriberFragment$$ViewInjector assigns these view fields directly.
     */
    ExpandableListView mDoctorsExpandableListView;
    ProgressBar mProgressBar;
    TextView mErrorText;
    TextView mNoDoctorsErrorText;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The hosting activity, cast in onAttach; used only to open the doctor search.
     */
    private Callbacks mCallback;
    /**
     * Null until the first accepted list arrives; it must be set before the pending list arrives,
     * because showDoctors reads it then.
     */
    private List<Doctor> mAcceptedDoctors;
    /**
     * Keeps the full pending requests so removeRequest can map a doctor id to a request id;
     * starting empty means a removal before the first load matches nothing.
     */
    private List<UpdateDoctor> mDoctorRequests = new ArrayList<UpdateDoctor>();

    public interface Callbacks {
        /**
         * Opens the doctor search, which returns here once a request is sent.
         */
        void loadDoctorSelectionFromMyDoctors();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for an activity that doesn't implement Callbacks, and the rethrown
            // exception names the interface the host is missing.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientMyPrescriberFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_my_prescribers, container, false);
        // Binds the view fields from the inflated layout; the listener call below needs
        // mSwipeRefreshLayout bound, so this must come first.
        ButterKnife.inject(this, view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means a request sent from the doctor search shows up when the
        // patient comes back here.
        loadDoctors();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    public void onRefresh() {
        // Unlike loadDoctors, the current list stays on screen while refreshing; showDoctors or
        // showError stops the spinner when the chain ends.
        mSwipeRefreshLayout.setRefreshing(true);
        new GetAcceptedDoctorsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addDoctorButtonClicked() {
        mCallback.loadDoctorSelectionFromMyDoctors();
    }

    @Override
    public void removeAccepted(String doctorId) {
        // Accepted doctors are removed by the doctor id the adapter passes, so it goes to the
        // server unchanged.
        new RemoveDoctorAsync(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, doctorId);
    }

    @Override
    public void removeRequest(String doctorId) {
        // The route deletes a doctor request by the request's own id, not by the doctor's.
        for (UpdateDoctor request : mDoctorRequests) {
            // The ids are compared as strings, e.g. a doctorId of "42" matches a request whose
            // doctor id is 42, and that request's own id is sent; no match starts no task, and
            // each matching request gets its own task.
            if (doctorId.equals(request.getDoctor().getId().toString())) {
                new RemoveDoctorAsync(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.getId());
            }
        }
    }

    /**
     * Loads the accepted doctors first, then the pending requests; the list is built once both
     * are in.
     */
    private void loadDoctors() {
        // Leaves only the spinner visible until showDoctors or showError runs.
        mDoctorsExpandableListView.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        mNoDoctorsErrorText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        new GetAcceptedDoctorsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * requestedDoctors holds the doctors of the pending requests; mAcceptedDoctors must already
     * hold the accepted ones.
     */
    private void showDoctors(List<Doctor> requestedDoctors) {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mErrorText.setVisibility(View.GONE);

        // The no-doctors message replaces the list only when both groups are empty; one non-empty
        // group is enough to build the adapter.
        if (mAcceptedDoctors.isEmpty() && requestedDoctors.isEmpty()) {
            mDoctorsExpandableListView.setVisibility(View.GONE);
            mNoDoctorsErrorText.setVisibility(View.VISIBLE);
            return;
        }

        PrescribersExpandableListAdapter adapter = new PrescribersExpandableListAdapter(getActivity(),
                mAcceptedDoctors, requestedDoctors, this);
        mDoctorsExpandableListView.setAdapter(adapter);
        // Expands every group the adapter reports, so pending and accepted rows show without a
        // tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mDoctorsExpandableListView.expandGroup(i);
        }
        mNoDoctorsErrorText.setVisibility(View.GONE);
        mDoctorsExpandableListView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops both spinners and swaps the list for the error text; the no-doctors text is left as it
     * was.
     */
    private void showError() {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mDoctorsExpandableListView.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
    }

    private class GetAcceptedDoctorsAsync extends BaseRestAsync<Void, List<Doctor>> {

        @Override
        protected Result<List<Doctor>> doInBackground(Void... params) {
            return mNetworkClient.getPatientsAcceptedDoctors();
        }

        @Override
        public void onSuccess(List<Doctor> doctors) {
            // A dropped result ends the chain here, since the pending request is started only
            // below.
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;

            // Stored before the second task starts, because that task's success path reads it
            // through showDoctors.
            mAcceptedDoctors = doctors;
            new GetPendingDoctorsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get accepted doctors", error);
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get accepted doctors");
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get accepted doctors");
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            // An empty accepted result counts as an error, unlike an empty pending result, which
            // still shows the list.
            showError();
        }
    }

    private class GetPendingDoctorsAsync extends BaseRestAsync<Void, DoctorRequestResponse> {

        @Override
        protected Result<DoctorRequestResponse> doInBackground(Void... params) {
            return mNetworkClient.getPendingDoctors();
        }

        @Override
        public void onSuccess(DoctorRequestResponse response) {
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;

            List<Doctor> requestedDoctors = new ArrayList<Doctor>();
            if (response.getDoctorRequests() != null) {
                // A null request list keeps the previous mDoctorRequests and shows no pending
                // doctors.
                mDoctorRequests = response.getDoctorRequests();
                for (UpdateDoctor request : response.getDoctorRequests()) {
                    requestedDoctors.add(request.getDoctor());
                }
            }
            showDoctors(requestedDoctors);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get pending doctors", error);
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get pending doctors");
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get pending doctors");
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            // No pending requests is not an error: the accepted doctors still show, and the
            // no-doctors text appears only if they are empty too.
            showDoctors(new ArrayList<Doctor>());
        }
    }

    /**
     * Removes an accepted doctor, or a pending request when mRequest is set, then reloads the
     * lists. NetworkClient only tells success from failure, so false is handled as a failure.
     */
    private class RemoveDoctorAsync extends BaseRestAsync<String, Boolean> {

        /**
         * Picks the route in doInBackground: true deletes a pending request by its request id,
         * false an accepted doctor by doctor id.
         */
        private boolean mRequest;

        public RemoveDoctorAsync(boolean request) {
            mRequest = request;
        }

        @Override
        protected Result<Boolean> doInBackground(String... params) {
            if (mRequest) {
                // The client's boolean is wrapped in a Result so it reaches onSuccess like the
                // other tasks' values.
                return new Result<Boolean>(mNetworkClient.removeRequest(params[0]));
            }
            return new Result<Boolean>(mNetworkClient.removeAcceptedDoctor(params[0]));
        }

        @Override
        public void onSuccess(Boolean removed) {
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;

            // A false answer still reloads after the toast, so the screen shows what the server
            // holds.
            if (!removed) {
                Toast.makeText(getActivity(), getString(R.string.error_removing_doctor), Toast.LENGTH_SHORT).show();
            }
            loadDoctors();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to remove a doctor", error);
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            // Failures and timeouts only show the toast; the list is not reloaded and still shows
            // the row.
            Toast.makeText(getActivity(), getString(R.string.error_removing_doctor), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to remove a doctor");
            if (getActivity() == null || PatientMyPrescriberFragment.this == null || !PatientMyPrescriberFragment.this.isVisible())
                return;
            Toast.makeText(getActivity(), getString(R.string.error_removing_doctor), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            // An empty result neither reloads nor tells the patient anything.
            Log.w(TAG, "Empty result returned while trying to remove a doctor");
        }
    }
}
