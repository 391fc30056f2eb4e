/*
 * Shows each of a patient's drugs as a row with its name, prescriber and creation time, plus a
 * button that deletes that drug on the server in a background task. A click shows the fragment's
 * progress bar through Callbacks. The task then either asks the fragment to reload through
 * loadList or, on a refusal, error, timeout or empty result, restores the layout and shows a
 * toast. The adapter never removes a drug from its own list; the refresh is left to loadList.
 * Every fragment call made after the reply is skipped once the fragment is detached or hidden.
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
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * A patient's active medications, each with a button that discontinues it. The owning fragment
 * must implement Callbacks; it reloads the patient after a drug is discontinued.
 */
public class PatientDrugsAdapter extends BaseAdapter {

    public static final String TAG = PatientDrugsAdapter.class.getSimpleName();

    public interface Callbacks {
        void loadList();
        void showProgressBar();
        void showLayout();
    }

    private Activity mActivity;
    private List<Drug> mDrugs;
    private NetworkClient mNetworkClient;
    private Fragment mFragment;
    private Callbacks mCallback;

    /**
     * The set is copied into a list, so rows keep one order while this adapter lives. The fragment
     * must implement Callbacks, or construction fails with a ClassCastException.
     */
    public PatientDrugsAdapter(Activity activity, Set<Drug> drugs, NetworkClient networkClient, Fragment fragment) {
        mActivity = activity;
        mDrugs = new ArrayList<>(drugs);
        mNetworkClient = networkClient;
        mFragment = fragment;
        // Checked once here, so a fragment without Callbacks fails when the adapter is built
        // instead of at the first click.
        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientDrugsAdapter.Callbacks");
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A new row is inflated only when the ListView offers none to reuse.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_drug_item, parent, false);
        }

        // Final so the click listener below captures the drug of this binding and not of a later
        // one.
        final Drug drug = getItem(position);

        TextView drugName = (TextView) view.findViewById(R.id.patient_drug_name);
        TextView prescriber = (TextView) view.findViewById(R.id.patient_drug_prescriber);
        TextView date = (TextView) view.findViewById(R.id.patient_drug_date);

        drugName.setText(drug.getName());
        // A drug may have no prescriber. The label is cleared then, so a reused row does not keep
        // the previous drug's prescriber.
        if (drug.getPrescriber() != null) {
            prescriber.setText(mActivity.getString(R.string.prescriber_colon) + drug.getPrescriber().getFullName());
        } else {
            prescriber.setText("");
        }
        date.setText(new TimeStampUtil().getTimeLocalDrugAdapter(drug.getCreatedAt()));

        // Bound on every call, so a recycled row discontinues the drug it now shows.
        view.findViewById(R.id.patient_drug_discontinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the task starts. showFailure undoes it with showLayout, while on
                // success it is left to loadList.
                mCallback.showProgressBar();
                // The thread pool lets this run alongside other AsyncTasks instead of waiting in
                // the default serial queue. The drug id travels as the task's string parameter.
                new DiscontinueDrugAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(drug.getId()));
            }
        });

        return view;
    }

    private boolean isFragmentShowing() {
        // False once the fragment is detached or hidden, so a reply that arrives after the user
        // left touches no views.
        return mFragment.getActivity() != null && mFragment.isVisible();
    }

    /**
     * NetworkClient answers true or false and never throws, so a refusal arrives in onSuccess as
     * false.
     */
    private class DiscontinueDrugAsync extends BaseRestAsync<String, Boolean> {

        @Override
        protected Result<Boolean> doInBackground(String... params) {
            // The server's answer is wrapped in the Result type that this task's doInBackground
            // returns.
            return new Result<Boolean>(mNetworkClient.deleteDrugWithId(params[0]));
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to discontinue a drug", error);
            showFailure();
        }

        @Override
        public void onSuccess(Boolean result) {
            // False means the server declined, and it is handled the same way as the error
            // callbacks.
            if (!result) {
                showFailure();
            } else if (isFragmentShowing()) {
                // The discontinued drug leaves the active list, so the patient is loaded again.
                mCallback.loadList();
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to discontinue a drug");
            showFailure();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to discontinue a drug");
            showFailure();
        }

        private void showFailure() {
            if (isFragmentShowing()) {
                mCallback.showLayout();
                Toast.makeText(mActivity, mActivity.getString(R.string.discontinue_drug_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
