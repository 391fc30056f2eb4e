/*
 * Shows the refill history for one refill. When attached, it reads the patient name and refill id
 * from its arguments, binds its views, and fetches the history on a background pool on every
 * resume. Only the progress layout shows while the fetch runs. A result with a timeline fills the
 * list and the drug name, while a failure, timeout, empty result or missing timeline shows a short
 * message and pops the fragment off the back stack. Callbacks that arrive after the fragment stops
 * being visible do nothing.
 */
package com.dravitor.android.ui.prescriber.refills;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.RefillHistory;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.google.inject.Inject;

import retrofit.RetrofitError;

public class RefillHistoryFragment extends RightLockedRoboFragment {

    public static final String TAG = RefillHistoryFragment.class.getSimpleName();
    private Callbacks mCallback;
    /**
     * Callers must put both strings into the arguments bundle, because onAttach reads the bundle
     * without a null check.
     */
    public static final String PATIENT_NAME_KEY = "patient_name";
    public static final String REFILL_ID_KEY = "refill_id";
    private String mPatientName, mRefillId;
    /**
     * These fields are public so the view injector can assign them.
     */
    public FrameLayout mProgressBarLayout;
    public ListView mListView;
    public TextView mPatientNameTextView, mDrugNameTextView;
    @Inject
    public NetworkClient mNetworkClient;

    public interface Callbacks {
    }

    public RefillHistoryFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host activity that lacks Callbacks fails here, as soon as the fragment attaches.
        try {
            this.mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement RefillHistoryFragment.Callbacks");
        }

        // getArguments() must be non-null by now. A missing key only leaves the value null.
        mPatientName = getArguments().getString(PATIENT_NAME_KEY);
        mRefillId = getArguments().getString(REFILL_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refill_history, container, false);
        // Injection has to run before onViewCreated and onResume, which use the bound fields.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPatientNameTextView.setText(mPatientName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume also refreshes the history after the user returns from another
        // screen.
        loadList();
    }

    private void loadList() {
        showProgressBar();
        // THREAD_POOL_EXECUTOR lets this fetch run alongside other async tasks instead of queuing
        // behind them on the serial default executor.
        new GetHistoryAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mRefillId);
    }

    private void showProgressBar() {
        mListView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
    }

    private void showListView(RefillHistory refillHistory) {
        if (refillHistory.getTimeline() != null) {
            // The activity is both the context and the row click callback, so it must also
            // implement RefillHistoryAdapter.Callbacks, or the adapter constructor throws.
            RefillHistoryAdapter refillHistoryAdapter = new RefillHistoryAdapter(this.getActivity(), refillHistory.getTimeline(), this.getActivity());
            mListView.setAdapter(refillHistoryAdapter);
            mDrugNameTextView.setText(refillHistory.getMedication());
            mProgressBarLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            // A null timeline is handled like a failed load: a message, then a pop back.
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.refill_error), Toast.LENGTH_SHORT).show();
            this.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Fetches the history for the refill id given as the first execute argument. Each callback
     * below checks that the fragment is still attached and visible before it touches views.
     */
    private class GetHistoryAsync extends BaseRestAsync<String, RefillHistory> {

        @Override
        protected Result<RefillHistory> doInBackground(String... strings) {
            return mNetworkClient.getRefillHistory(strings[0]);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get refill history", error);
            // UI work is skipped if the fragment was detached or hidden while the request ran,
            // because the toast and popBackStack need a live activity.
            if (getActivity() != null && getActivity() != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.refill_error), Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onSuccess(RefillHistory refillHistory) {
            if (getActivity() != null && getActivity() != null && isVisible()) {
                showListView(refillHistory);
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get refill history");
            if (getActivity() != null && getActivity() != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_get_refill_history), Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onEmptyResult() {
            // Counts as an error, as a null timeline does in showListView.
            Log.w(TAG, "Empty result returned while trying to get refill history");
            if (getActivity() != null && getActivity() != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.refill_error), Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

}
