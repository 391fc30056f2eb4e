/*
 * Backs the review queue with one row per Prescription, filling a cached PrescriptionViewHolder
 * with patient, preparer, created time, state and the first prescribed drug. Mark-as-read runs
 * MarkAsReadAsync, guarded by the fragment's shared in-progress flag. Every outcome clears that
 * flag; success reloads the list, failure and timeout hide the progress bar and show a toast, and
 * an empty result only hides the bar. Views are touched after the request only while the fragment
 * has an activity and is visible.
 */
package com.dravitor.android.ui.prescriber.review;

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
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.PrescriptionReadResponse;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.List;

import retrofit.RetrofitError;

/**
 * One row per prescription waiting for review. The mark-as-read button sends the prescription's
 * id and reloads the queue through the owning fragment, which must implement Callbacks.
 */
public class ReviewQueueAdapter extends BaseAdapter {

    /**
     * Log tag for the mark-as-read task's messages.
     */
    public static final String TAG = ReviewQueueAdapter.class.getSimpleName();

    /**
     * Fields are package-private so the generated injector can assign them.
     */
    static class PrescriptionViewHolder {
        Button markAsReadButton;
        TextView preparedBy;
        TextView dateCreated;
        TextView drugName;
        TextView dosage;
        TextView notes;
        TextView approval;
        TextView name;

        PrescriptionViewHolder(View view) {
            // Runs once per inflated row; recycled rows reuse the holder kept in the view's tag.
            ButterKnife.inject(this, view);
        }
    }

    /**
     * The in-progress flag lives in the fragment, so every row shares it.
     */
    public interface Callbacks {
        void loadList();
        void showProgressBar();
        void hideProgressBar();
        boolean isInProgress();
        void setInProgress(boolean inProgress);
    }

    private Activity mActivity;
    private List<Prescription> mPrescriptions;
    private NetworkClient mNetworkClient;
    /**
     * Kept for the attached-and-visible check; mCallback is this same object cast to Callbacks.
     */
    private Fragment mFragment;
    private Callbacks mCallback;

    /**
     * The fragment must implement Callbacks, or construction fails with a ClassCastException.
     */
    public ReviewQueueAdapter(Activity activity, List<Prescription> prescriptions, NetworkClient networkClient, Fragment fragment) {
        mActivity = activity;
        mPrescriptions = prescriptions;
        mNetworkClient = networkClient;
        mFragment = fragment;
        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement ReviewQueueAdapter.Callbacks");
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
        // Every row reports id 0; nothing here relies on item ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PrescriptionViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_queue_item, parent, false);
            holder = new PrescriptionViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PrescriptionViewHolder) view.getTag();
        }

        final Prescription prescription = getItem(position);

        holder.name.setText(prescription.getPatientName());
        // The label and the preparer name are joined with no separator, so any space has to come
        // from the string resource.
        holder.preparedBy.setText(mActivity.getString(R.string.prepared_by) + prescription.getPreparerName());
        holder.dateCreated.setText(new TimeStampUtil().getTimeLocalDrugAdapter(prescription.getCreatedAt()));
        // Shows the prescription's state string exactly as stored.
        holder.approval.setText(prescription.getState());

        // A script carries one drug; the first one is shown.
        if (prescription.getPrescribedMedications() != null && !prescription.getPrescribedMedications().isEmpty()) {
            Drug drug = prescription.getPrescribedMedications().get(0);
            holder.drugName.setText(drug.getName());
            // A dosage of 10 with units of mg reads 10 mg; a null part would print as null.
            holder.dosage.setText(drug.getDosage() + " " + drug.getDosageUnits());
            holder.notes.setText(drug.getNotes());
        } else {
            // Cleared so that a recycled row does not keep the previous prescription's drug.
            holder.drugName.setText("");
            holder.dosage.setText("");
            holder.notes.setText("");
        }

        // Bound on every call, so a recycled row marks the prescription it now shows.
        holder.markAsReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One request at a time across all rows.
                if (mCallback.isInProgress()) {
                    return;
                }
                // Set before the task starts, so further taps on any row return early until a
                // callback clears it.
                mCallback.setInProgress(true);
                mCallback.showProgressBar();
                // The prescription id becomes the task's single Integer parameter.
                new MarkAsReadAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prescription.getId());
            }
        });

        return view;
    }

    private boolean isFragmentShowing() {
        // Requires both an attached activity and a visible fragment before any view or toast work.
        return mFragment.getActivity() != null && mFragment.isVisible();
    }

    private class MarkAsReadAsync extends BaseRestAsync<Integer, PrescriptionReadResponse> {

        @Override
        protected Result<PrescriptionReadResponse> doInBackground(Integer... params) {
            // Returns the client's Result unchanged; the callbacks below receive its outcome.
            return mNetworkClient.markPrescriptionAsRead(params[0]);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to mark prescription as read", error);
            // Cleared before the visibility check, so a hidden fragment is not left blocked.
            mCallback.setInProgress(false);
            if (isFragmentShowing()) {
                mCallback.hideProgressBar();
                Toast.makeText(mActivity, mActivity.getString(R.string.an_error_occurred_trying_to_mark_as_read), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(PrescriptionReadResponse result) {
            mCallback.setInProgress(false);
            if (isFragmentShowing()) {
                // The read prescription leaves the queue, so the list is fetched again.
                mCallback.loadList();
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to mark prescription as read");
            mCallback.setInProgress(false);
            if (isFragmentShowing()) {
                mCallback.hideProgressBar();
                Toast.makeText(mActivity, mActivity.getString(R.string.timed_out_while_trying_to_mark_as_read), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to mark prescription as read");
            // No toast here, unlike failure and timeout; only the progress bar is hidden.
            mCallback.setInProgress(false);
            if (isFragmentShowing()) {
                mCallback.hideProgressBar();
            }
        }
    }
}
