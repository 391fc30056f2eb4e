/*
 * Lists pending requests first and linked patients after them in one ListView, mapping a position
 * to one of the two lists by the number of requests. Request rows show accept and reject buttons.
 * A tap starts a background call unless another is already running, using the fragment's
 * in-progress flag as the lock. Each of the four outcomes of that call clears the flag. Success
 * makes the fragment reload the list, while a failure hides the progress bar and shows a toast
 * naming the action. Taps on linked-patient rows open that patient's details through Callbacks.
 */
package com.dravitor.android.ui.prescriber.patient;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Result;

import java.util.List;

import retrofit.RetrofitError;

/**
 * The patients who asked to become this prescriber's patients, with accept and reject buttons,
 * followed by the prescriber's patients, which open their details on a tap. Either list may be
 * null. The owning fragment must implement Callbacks.
 */
public class PatientsListAdapter extends BaseAdapter {

    public static final String TAG = PatientsListAdapter.class.getSimpleName();

    public interface Callbacks {
        void loadList();
        void loadPatientInfoFragment(String patientId);
        boolean isInProgress();
        void setInProgress(boolean isInProgress);
        void hideProgressBar();
        void showProgressBar();
    }

    /**
     * Pending requests. This may be null, which getRequestedCount treats as none.
     */
    private List<Patient> mRequestedPatients;
    /**
     * Linked patients. This may be null, which getCount treats as none.
     */
    private List<Patient> mPatients;
    private Activity mActivity;
    private NetworkClient mNetworkClient;
    private Fragment mFragment;
    private Callbacks mCallback;

    /**
     * The fragment must implement Callbacks, or construction fails with a ClassCastException.
     */
    public PatientsListAdapter(List<Patient> requestedPatients, List<Patient> patients, Activity activity, NetworkClient networkClient, Fragment fragment) {
        mRequestedPatients = requestedPatients;
        mPatients = patients;
        mActivity = activity;
        mNetworkClient = networkClient;
        mFragment = fragment;
        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientsListAdapter.Callbacks");
        }
    }

    private int getRequestedCount() {
        return mRequestedPatients != null ? mRequestedPatients.size() : 0;
    }

    @Override
    public int getCount() {
        // With 2 requests and 3 patients this gives 5 rows: positions 0 and 1 are requests, and 2
        // to 4 are patients.
        return getRequestedCount() + (mPatients != null ? mPatients.size() : 0);
    }

    /**
     * Requested patients come first.
     */
    @Override
    public Patient getItem(int position) {
        if (position < getRequestedCount()) {
            return mRequestedPatients.get(position);
        }
        // With 2 requests, position 3 reads mPatients.get(1). The position must be below getCount.
        return mPatients.get(position - getRequestedCount());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patients_list_item, parent, false);
        }

        final Patient patient = getItem(position);
        // The same split as getItem decides which kind of row this is.
        boolean requested = position < getRequestedCount();

        TextView name = (TextView) view.findViewById(R.id.patients_item_name);
        TextView birthDate = (TextView) view.findViewById(R.id.patients_item_birthdate);
        name.setText(patient.getFullName());
        birthDate.setText(patient.getDateOfBirthString());

        // Both branches set everything, because a recycled row keeps what it showed before.
        View requestLayout = view.findViewById(R.id.patients_item_request_layout);
        if (requested) {
            requestLayout.setVisibility(View.VISIBLE);
            // New listeners on each bind carry the patient now shown, since the row may be reused
            // for another patient.
            view.findViewById(R.id.patients_item_accept).setOnClickListener(new OnRequestClick(patient, true));
            view.findViewById(R.id.patients_item_reject).setOnClickListener(new OnRequestClick(patient, false));
            // A requested patient is not linked yet, so there are no details to open.
            view.setOnClickListener(null);
            view.setClickable(false);
        } else {
            requestLayout.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.loadPatientInfoFragment(String.valueOf(patient.getId()));
                }
            });
        }

        return view;
    }

    private boolean isFragmentShowing() {
        // False once the fragment is detached or hidden. The task's replies then skip the reload,
        // the progress bar and the toast.
        return mFragment.getActivity() != null && mFragment.isVisible();
    }

    private class OnRequestClick implements View.OnClickListener {
        private Patient patient;
        private boolean accept;

        OnRequestClick(Patient patient, boolean accept) {
            this.patient = patient;
            this.accept = accept;
        }

        @Override
        public void onClick(View v) {
            // One request at a time across all rows.
            if (mCallback.isInProgress()) {
                return;
            }
            // The flag is taken before the task starts and released in every outcome of
            // RequestDecisionAsync, so a tap on any row is ignored until the reply.
            mCallback.setInProgress(true);
            mCallback.showProgressBar();
            // The stored choice picks the server call. The patient id goes in as a string.
            new RequestDecisionAsync(accept).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(patient.getId()));
        }
    }

    /**
     * Accepts or rejects a patient's request. NetworkClient answers true or false and never
     * throws, so a refusal arrives in onSuccess as false.
     */
    private class RequestDecisionAsync extends BaseRestAsync<String, Boolean> {
        /**
         * Chooses both the server call in doInBackground and the failure message in showFailure.
         */
        private boolean mAccept;

        RequestDecisionAsync(boolean accept) {
            mAccept = accept;
        }

        @Override
        protected Result<Boolean> doInBackground(String... params) {
            if (mAccept) {
                return new Result<Boolean>(mNetworkClient.acceptPatient(params[0]));
            }
            return new Result<Boolean>(mNetworkClient.rejectPatient(params[0]));
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to answer a patient request", error);
            showFailure();
        }

        @Override
        public void onSuccess(Boolean result) {
            // Released before the visibility check, so a reply that comes after the user left
            // still frees the lock.
            mCallback.setInProgress(false);
            if (!result) {
                showFailure();
            } else if (isFragmentShowing()) {
                // On success this adapter hides no progress bar itself; it only asks the fragment
                // to reload.
                mCallback.loadList();
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to answer a patient request");
            showFailure();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to answer a patient request");
            showFailure();
        }

        /**
         * Shared by a refusal and the three error callbacks. Like onSuccess, it frees the lock
         * whether or not the fragment is still shown.
         */
        private void showFailure() {
            mCallback.setInProgress(false);
            if (isFragmentShowing()) {
                mCallback.hideProgressBar();
                // The message names the action that failed, taken from mAccept.
                Toast.makeText(mActivity, mActivity.getString(mAccept ? R.string.accept_patient_failed : R.string.reject_patient_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
