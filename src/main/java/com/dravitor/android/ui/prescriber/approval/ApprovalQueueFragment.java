/*
 * Shows the prescriber's approval queue. Each resume fetches the queue through NetworkClient on
 * the thread pool, keeps the full list, and shows the subset whose patient name starts with the
 * search text. hideAllViews is called before showing the progress bar, list, error text or
 * empty-queue text, so that view becomes the only visible one. The host activity must implement
 * Callbacks, which onAttach checks. Each adapter gets this fragment as its callbacks, letting rows
 * toggle the progress state, reload the list and pass a prescription up to the host.
 */
package com.dravitor.android.ui.prescriber.approval;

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
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class ApprovalQueueFragment extends RightLockedRoboFragment implements ApprovalQueueAdapter.Callbacks {

    public static final String TAG = ApprovalQueueFragment.class.getSimpleName();

    public ProgressBar mProgressBar;

    public ListView mListView;

    public TextView mErrorTextView;

    public TextView mNoQueueItemsTextView;

    public EditText mSearchBar;

    @Inject
    private NetworkClient mNetworkClient;

    /**
     * Full list from the last successful fetch; null before any success and after an empty result.
     */
    private List<Prescription> mPrescriptions;
    /**
     * When the search text is empty, this is the same list object as mPrescriptions, not a copy.
     */
    private List<Prescription> mFilteredPrescriptions;
    /**
     * Only stored here; the adapter reads and sets it through the callbacks.
     */
    private boolean mIsInProgress;
    private Callbacks mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Callbacks) activity;
        }
        catch (ClassCastException e) {
            // The original exception is replaced, so the stack trace shows only this message.
            throw new ClassCastException("Does not implement ApprovalQueueFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_approval_queue, container, false);
        // Binding must happen here, before onViewCreated adds the text watcher to mSearchBar.
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mSearchBar.addTextChangedListener(new SearchBarTextWatcher());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the queue whenever the fragment becomes active
        // again.
        loadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public void loadList() {
        GetApprovalQueueAsync asyncTask = new GetApprovalQueueAsync();
        // The pool executor runs the fetch alongside other AsyncTasks instead of queuing it behind
        // them; overlapping refreshes each finish and update the screen in turn.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a new adapter on every call; null or empty input shows only the "no items" text.
     */
    private void showList(List<Prescription> prescriptions) {
        hideAllViews();

        if (prescriptions == null || prescriptions.isEmpty()) {
            mNoQueueItemsTextView.setVisibility(View.VISIBLE);
        }
        else {
            // With no activity attached, no adapter is built and every view stays hidden.
            if (getActivity() != null) {
                ApprovalQueueAdapter adapter = new ApprovalQueueAdapter(getActivity(), prescriptions, mNetworkClient, this);
                mListView.setAdapter(adapter);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideAllViews() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mNoQueueItemsTextView.setVisibility(View.GONE);
    }

    public void onRefreshClick(View V){
        loadList();
    }

    public void onClearClick(View v) {
        mSearchBar.setText("");
    }

    /**
     * Runs the fetch off the main thread; the outcome arrives in the overridden callbacks below,
     * which change views only while the fragment is attached and visible.
     */
    private class GetApprovalQueueAsync extends BaseRestAsync<Void,List<Prescription>> {

        @Override
        protected com.dravitor.android.network.models.Result<List<Prescription>> doInBackground(Void... args) {
            return mNetworkClient.getApprovalQueue();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideAllViews();
            showProgressBar();
        }

        @Override
        public void onFailure(RetrofitError exception) {
            Log.e(TAG, "An error occurred while truying to get approval queue", exception);
            if (getActivity() != null && ApprovalQueueFragment.this != null && isVisible()) {
                hideAllViews();
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(List<Prescription> prescriptions) {
            if (getActivity() != null && ApprovalQueueFragment.this != null && isVisible()) {
                mPrescriptions = prescriptions;
                // The new queue is shown filtered by the text already in the search bar.
                mFilteredPrescriptions = new ArrayList<>();
                // Only the first argument is read, so the zero counts just satisfy the signature.
                new SearchBarTextWatcher().onTextChanged(mSearchBar.getText(), 0, 0, 0);
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get approval queue");
            if (getActivity() != null && ApprovalQueueFragment.this != null && isVisible()) {
                hideAllViews();
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onEmptyResult() {
            // An empty result counts as an empty queue: the "no items" text shows.
            Log.w(TAG, "Empty result returned while trying to get approval queue");
            if (getActivity() != null && ApprovalQueueFragment.this != null && isVisible()) {
                mPrescriptions = null;
                showList(null);
            }
        }
    }

    @Override
    public boolean isInProgress() {
        return mIsInProgress;
    }

    @Override
    public void setInProgress(boolean isInProgress) {
        mIsInProgress = isInProgress;
    }

    @Override
    public void loadScriptFragment(Prescription prescription) {
        mCallback.setChangePrescription(prescription);
        mCallback.loadScriptFragment();
    }

    private class SearchBarTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Example: with names "Anna Lee" and "Ben Ross", typing " An " trims and lowercases to
            // "an", so only "anna lee" matches. The name itself is not trimmed. Whitespace-only
            // text trims to "", which every name starts with, so all rows match.
            mFilteredPrescriptions = new ArrayList<Prescription>();
            if (mPrescriptions != null) {
                if (charSequence.length() == 0) {
                    mFilteredPrescriptions = mPrescriptions;
                } else {
                    for (Prescription prescription : mPrescriptions) {
                        if (prescription.getPatientName().toLowerCase().startsWith(charSequence.toString().toLowerCase().trim())) {
                            mFilteredPrescriptions.add(prescription);
                        }
                    }
                }
            }
            // Runs even when mPrescriptions is null, giving the empty-queue text.
            showList(mFilteredPrescriptions);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * loadScriptFragment calls setChangePrescription before loadScriptFragment, so the host has
     * the prescription before it switches screens.
     */
    public interface Callbacks {
        public void setChangePrescription(Prescription prescription);
        public void loadScriptFragment();
    }
}
