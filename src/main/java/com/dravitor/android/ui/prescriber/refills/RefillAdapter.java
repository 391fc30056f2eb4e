/*
 * Backs the refill-request list with one row per Drug, rebinding patient name, drug name, created
 * time and four buttons on each getView. Approve and deny go through OnDecisionClick into
 * DecisionAsync, using the fragment's in-progress flag so that only one decision runs at a time.
 * Every outcome clears that flag; success reloads the list, while failure hides the progress bar
 * and shows a toast. Change and history hand the drug to the fragment without any network call.
 */
package com.dravitor.android.ui.prescriber.refills;

import android.app.Activity;
import android.os.AsyncTask;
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
import com.dravitor.android.network.models.Approve;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * One row per requested drug, each already carrying its parent prescription's patient and
 * prescription fields (RefillFragment.showList). A row can be approved, denied, changed in the
 * script screen, or opened in its refill history.
 */
public class RefillAdapter extends BaseAdapter {

    /**
     * Log tag for the decision task's messages.
     */
    public static final String TAG = RefillAdapter.class.getSimpleName();

    /**
     * The in-progress flag is kept by the fragment, so every row and every decision task read the
     * same one.
     */
    public interface Callbacks {
        void showProgressBar();
        void hideProgressBar();
        void loadList();
        boolean isInProgress();
        void setInProgress(boolean isInProgress);
        void loadScriptFragment(Prescription prescription);
        void loadRefillHistoryFragment(String refillId, String patientName);
        /**
         * Used only to check that the fragment still has an activity before its views are touched.
         */
        Activity getActivityFromFragment();
    }

    /**
     * Held as given; the adapter neither copies nor changes it.
     */
    private ArrayList<Drug> mDrugs;
    private Callbacks mCallback;
    private NetworkClient mNetworkClient;
    /**
     * Used for the failure toasts and their strings.
     */
    private Activity mActivity;

    /**
     * The fragment must implement Callbacks, or construction fails with a ClassCastException.
     */
    public RefillAdapter(ArrayList<Drug> drugs, RefillFragment fragment, NetworkClient networkClient, Activity activity) {
        mDrugs = drugs;
        mNetworkClient = networkClient;
        mActivity = activity;
        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement RefillAdapter.Callbacks");
        }
    }

    @Override
    public int getCount() {
        return mDrugs.size();
    }

    @Override
    public Drug getItem(int position) {
        return mDrugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; nothing here relies on item ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when there is no recycled row; no holder is kept, so the views are
            // looked up on each call.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refill_item, parent, false);
        }

        final Drug drug = getItem(position);

        TextView patientName = (TextView) view.findViewById(R.id.refill_item_patient_name);
        TextView drugName = (TextView) view.findViewById(R.id.refill_item_drug_name);
        TextView date = (TextView) view.findViewById(R.id.refill_item_date);

        patientName.setText(drug.getPatientName());
        drugName.setText(drug.getName());
        // A new TimeStampUtil per row formats the created-at value as local time.
        date.setText(new TimeStampUtil().getTimeLocalDrugAdapter(drug.getCreatedAt()));

        // Listeners are bound on every call, so a recycled row acts on the drug it now shows.
        view.findViewById(R.id.refill_item_approve).setOnClickListener(new OnDecisionClick(drug, true));
        view.findViewById(R.id.refill_item_deny).setOnClickListener(new OnDecisionClick(drug, false));
        view.findViewById(R.id.refill_item_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The built prescription opens in the script screen.
                mCallback.loadScriptFragment(buildChangePrescription(drug));
            }
        });
        view.findViewById(R.id.refill_item_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is opened by the prescription id as a string, together with the
                // patient name.
                mCallback.loadRefillHistoryFragment(String.valueOf(drug.getPrescriptionId()), drug.getPatientName());
            }
        });

        return view;
    }

    /**
     * The request as the script screen fills it in: this drug alone, the request's patient and
     * pharmacy, and the request's id as the prescription it modifies.
     */
    private Prescription buildChangePrescription(Drug drug) {
        ArrayList<Drug> drugs = new ArrayList<>();
        drugs.add(drug);
        // For a drug whose prescription id is 42, both the id and the modified-prescription string
        // are 42, the state is requested, and the drug list holds only this drug.
        return new Prescription(drug.getPrescriptionId(), drug.getPharmacyId(), drug.getPatientId(), null,
                drug.getPatientName(), drug.getPatientDOB(), null, null, drug.getPatientAddress(),
                Prescription.STATE_REQUESTED, drug.getCreatedAt(), String.valueOf(drug.getPrescriptionId()),
                drug.getWaitForPatientToChoosePharmacy(), drugs, null);
    }

    private boolean isFragmentShowing() {
        // Only checks that an activity is attached, not that the fragment is visible.
        return mCallback.getActivityFromFragment() != null;
    }

    /**
     * Created for each button on every bind; approve decides which request DecisionAsync sends.
     */
    private class OnDecisionClick implements View.OnClickListener {
        private Drug drug;
        private boolean approve;

        OnDecisionClick(Drug drug, boolean approve) {
            this.drug = drug;
            this.approve = approve;
        }

        @Override
        public void onClick(View v) {
            // One request at a time across all rows.
            if (mCallback.isInProgress()) {
                return;
            }
            // Set before the task starts, so a second tap during the request returns early.
            mCallback.setInProgress(true);
            mCallback.showProgressBar();
            // Only the prescription id is sent, not the drug itself.
            new DecisionAsync(approve).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Approve(String.valueOf(drug.getPrescriptionId())));
        }
    }

    /**
     * Approves or denies the refill request. NetworkClient answers true or false and never throws,
     * so a refusal arrives in onSuccess as false.
     */
    private class DecisionAsync extends BaseRestAsync<Approve, Boolean> {
        private boolean mApprove;

        DecisionAsync(boolean approve) {
            mApprove = approve;
        }

        @Override
        protected Result<Boolean> doInBackground(Approve... params) {
            if (mApprove) {
                return new Result<Boolean>(mNetworkClient.approveRefill(params[0]));
            }
            return new Result<Boolean>(mNetworkClient.rejectRefill(params[0]));
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to approve or deny a refill", error);
            showFailure();
        }

        @Override
        public void onSuccess(Boolean result) {
            // Cleared before anything else, even when the fragment is gone, so later taps are not
            // blocked.
            mCallback.setInProgress(false);
            if (!result) {
                showFailure();
            } else if (isFragmentShowing()) {
                mCallback.loadList();
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to approve or deny a refill");
            showFailure();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to approve or deny a refill");
            showFailure();
        }

        private void showFailure() {
            // Cleared even when the fragment has no activity, for the same reason as in onSuccess.
            mCallback.setInProgress(false);
            if (isFragmentShowing()) {
                mCallback.hideProgressBar();
                // The message depends on the action: approve_failed for an approval, reject_failed
                // for a denial.
                Toast.makeText(mActivity, mActivity.getString(mApprove ? R.string.approve_failed : R.string.reject_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
