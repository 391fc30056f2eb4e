/*
 * Binds a list of prescriptions to approval-queue rows and turns the approve and reject buttons
 * into background back-end calls. getView fills a newly inflated or recycled row through a view
 * holder and attaches listeners for that row. Edit hands the prescription to the owning fragment
 * through Callbacks. Approve and reject go through OnDecisionClick, which starts a DecisionAsync
 * on the thread pool. The fragment's in-progress flag is the shared state: clicks are ignored
 * while it is set, it is set before each request, and each outcome the task reports clears it. UI
 * work after a request happens only while the fragment is still attached and visible.
 */
package com.dravitor.android.ui.prescriber.approval;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Approve;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.List;

import retrofit.RetrofitError;

/**
 * One row per prescription waiting for this prescriber's approval. Approve and reject go to the
 * back end and reload the queue; edit opens the prescription in the script screen. The owning
 * fragment must implement Callbacks.
 */
public class ApprovalQueueAdapter extends BaseAdapter {

    /**
     * Log tag used by DecisionAsync for its error and warning messages.
     */
    public static final String TAG = ApprovalQueueAdapter.class.getSimpleName();

    /**
     * Fields are package-private so the generated injector can assign them.
     */
    static class PrescriptionViewHolder {
        TextView preparedBy;
        TextView dateCreated;
        TextView drugName;
        TextView dosage;
        TextView notes;
        TextView name;
        Button editButton;
        Button approveButton;
        Button rejectButton;

        /**
         * Runs only when a row is first inflated; later bindings reuse the holder kept in the
         * view's tag, so the view lookups are not repeated.
         */
        PrescriptionViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * The adapter uses isInProgress and setInProgress to gate requests, the progress-bar pair
     * around them, loadList after a successful decision, and loadScriptFragment from the edit
     * button.
     */
    public interface Callbacks {
        void showProgressBar();
        void hideProgressBar();
        void loadList();
        boolean isInProgress();
        void setInProgress(boolean isInProgress);
        void loadScriptFragment(Prescription prescription);
    }

    private Activity mActivity;
    /**
     * Read directly by getCount and getItem by position; the adapter itself never adds to or
     * removes from it.
     */
    private List<Prescription> mPrescriptions;
    private NetworkClient mNetworkClient;
    private Fragment mFragment;
    private Callbacks mCallback;

    /**
     * The fragment must implement Callbacks, or construction fails with a ClassCastException.
     */
    public ApprovalQueueAdapter(Activity activity, List<Prescription> prescriptions, NetworkClient networkClient, Fragment fragment) {
        mActivity = activity;
        mPrescriptions = prescriptions;
        mNetworkClient = networkClient;
        mFragment = fragment;
        try {
            // A failed cast is rethrown with a message naming the interface the fragment lacks.
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement ApprovalQueueAdapter.Callbacks");
        }
    }

    @Override
    public int getCount() {
        return mPrescriptions.size();
    }

    @Override
    public Prescription getItem(int position) {
        return mPrescriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PrescriptionViewHolder holder;
        // convertView is null when the list has no row to recycle; otherwise it already carries a
        // holder in its tag from an earlier inflation.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_queue_item, parent, false);
            holder = new PrescriptionViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PrescriptionViewHolder) view.getTag();
        }

        final Prescription prescription = getItem(position);

        holder.name.setText(prescription.getPatientName());
        // The prepared_by string is prefixed directly, so any separator must come from the string
        // resource.
        holder.preparedBy.setText(mActivity.getString(R.string.prepared_by) + prescription.getPreparerName());
        holder.dateCreated.setText(new TimeStampUtil().getTimeLocalDrugAdapter(prescription.getCreatedAt()));

        // A script carries one drug; the first one is shown.
        if (prescription.getPrescribedMedications() != null && !prescription.getPrescribedMedications().isEmpty()) {
            Drug drug = prescription.getPrescribedMedications().get(0);
            holder.drugName.setText(drug.getName());
            // Dosage and units are joined with one space, so a dosage of 5 with units mg shows as
            // "5 mg".
            holder.dosage.setText(drug.getDosage() + " " + drug.getDosageUnits());
            holder.notes.setText(drug.getNotes());
        } else {
            // Cleared explicitly so a recycled row does not keep the drug text of the prescription
            // it showed before.
            holder.drugName.setText("");
            holder.dosage.setText("");
            holder.notes.setText("");
        }

        // Listeners are bound on every call, so a recycled row acts on the prescription it now
        // shows.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The script screen sends the edited script as a modification of this one, and
                // takes the patient address from the drug it fills in (as RefillFragment sets it).
                prescription.setModifiedPrescriptionId(String.valueOf(prescription.getId()));
                if (prescription.getPrescribedMedications() != null && !prescription.getPrescribedMedications().isEmpty()) {
                    prescription.getPrescribedMedications().get(0).setPatientAddress(prescription.getPatientAddress());
                }
                mCallback.loadScriptFragment(prescription);
            }
        });
        holder.approveButton.setOnClickListener(new OnDecisionClick(prescription, true));
        holder.rejectButton.setOnClickListener(new OnDecisionClick(prescription, false));

        return view;
    }

    /**
     * Guards UI work when a request returns: getActivity is null once the fragment is detached,
     * and isVisible is false while it is hidden.
     */
    private boolean isFragmentShowing() {
        return mFragment.getActivity() != null && mFragment.isVisible();
    }

    private class OnDecisionClick implements View.OnClickListener {
        /**
         * Captured when the row is bound; the next binding of a recycled row installs a new
         * listener with its current prescription.
         */
        private Prescription prescription;
        private boolean approve;

        OnDecisionClick(Prescription prescription, boolean approve) {
            this.prescription = prescription;
            this.approve = approve;
        }

        @Override
        public void onClick(View v) {
            // One request at a time across all rows.
            if (mCallback.isInProgress()) {
                return;
            }
            mCallback.setInProgress(true);
            mCallback.showProgressBar();
            // The Approve body carries only the prescription id as a string. THREAD_POOL_EXECUTOR
            // lets this request run alongside other AsyncTasks instead of queuing behind them on
            // the serial default executor.
            new DecisionAsync(approve).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Approve(String.valueOf(prescription.getId())));
        }
    }

    /**
     * Approves or rejects. NetworkClient answers true or false and never throws, so a refusal
     * arrives in onSuccess as false.
     */
    private class DecisionAsync extends BaseRestAsync<Approve, Boolean> {
        private boolean mApprove;

        DecisionAsync(boolean approve) {
            mApprove = approve;
        }

        @Override
        protected Result<Boolean> doInBackground(Approve... params) {
            // mApprove picks which endpoint gets the same Approve body, and the boolean answer is
            // wrapped in a Result for BaseRestAsync.
            if (mApprove) {
                return new Result<Boolean>(mNetworkClient.approveRefill(params[0]));
            }
            return new Result<Boolean>(mNetworkClient.rejectRefill(params[0]));
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to approve or reject a prescription", error);
            showFailure();
        }

        @Override
        public void onSuccess(Boolean result) {
            // The flag is cleared before the visibility check, so a later click works even if the
            // fragment was hidden while the request ran. When the answer is true and the fragment
            // is showing, the list is reloaded through loadList.
            mCallback.setInProgress(false);
            if (!result) {
                showFailure();
            } else if (isFragmentShowing()) {
                mCallback.loadList();
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to approve or reject a prescription");
            showFailure();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to approve or reject a prescription");
            showFailure();
        }

        /**
         * Shared by every failure path. The flag is always cleared, but the progress bar and toast
         * appear only while the fragment is showing, and mApprove picks the approve or reject
         * message.
         */
        private void showFailure() {
            mCallback.setInProgress(false);
            if (isFragmentShowing()) {
                mCallback.hideProgressBar();
                Toast.makeText(mActivity, mActivity.getString(mApprove ? R.string.approve_failed : R.string.reject_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
