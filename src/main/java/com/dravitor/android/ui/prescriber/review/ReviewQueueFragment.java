/*
 * Displays the review queue and lets the user filter it by patient name. Each resume hides every
 * state view, shows the progress bar and fetches the queue on a background pool. A successful
 * result is kept in full and then run through the search filter, which shows the matching list or
 * the "no items" text. Failures and timeouts show the error text instead. The fragment also acts
 * as the adapter's Callbacks, holding an in-progress flag that the adapter reads and sets.
 */
package com.dravitor.android.ui.prescriber.review;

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
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class ReviewQueueFragment extends RightLockedRoboFragment implements ReviewQueueAdapter.Callbacks {

    public static final String TAG = ReviewQueueFragment.class.getSimpleName();
    @Inject
    private NetworkClient mNetworkClient;
    /**
     * mPrescriptions holds the last fetched queue. mFilteredPrescriptions is rebuilt from it on
     * every search change and is the list that gets shown.
     */
    private List<Prescription> mPrescriptions, mFilteredPrescriptions;
    public ProgressBar mProgressBar;
    public ListView mListView;
    public TextView mErrorTextView;
    public TextView mNoQueueItemsTextView;
    public EditText mSearchBar;
    /**
     * The adapter reads and writes this through Callbacks; this class only stores it.
     */
    private boolean mIsInProgress;

    public ReviewQueueFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_queue, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The watcher is added once per created view. Every text change refilters and rebuilds the
        // list.
        mSearchBar.addTextChangedListener(new SearchBarTextWatcher());
    }

    @Override
    public void onResume() {
        super.onResume();
        loadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields, so the fragment drops its view references.
        ButterKnife.reset(this);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void loadList() {
        hideAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        // THREAD_POOL_EXECUTOR keeps this fetch from queuing behind other async tasks on the
        // serial executor.
        new GetReviewQueueAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showList(List<Prescription> prescriptions) {
        hideAllViews();

        // The null case covers the empty-result path. An empty list covers a search with no
        // matches. Both show the no-items text.
        if (prescriptions == null || prescriptions.isEmpty()) {
            mNoQueueItemsTextView.setVisibility(View.VISIBLE);
        } else {
            // A new adapter is built for every display, with the fragment passed as its callbacks
            // target.
            ReviewQueueAdapter reviewQueueAdapter = new ReviewQueueAdapter(this.getActivity(), prescriptions, mNetworkClient, this);
            mListView.setAdapter(reviewQueueAdapter);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllViews() {
        // Only mProgressBar is checked. The injector binds and resets it together with the other
        // three views.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.GONE);
            mNoQueueItemsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the whole queue and takes no argument. Each callback does its UI work only while the
     * fragment is still attached and visible.
     */
    private class GetReviewQueueAsync extends BaseRestAsync<Void, List<Prescription>> {

        @Override
        protected Result<List<Prescription>> doInBackground(Void... params) {
            return mNetworkClient.getReviewQueue();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to get review queue", error);
            if (getActivity() != null && getActivity() != null && isVisible()) {
                hideAllViews();
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(List<Prescription> prescriptions) {
            if (getActivity() != null && getActivity() != null && isVisible()) {
                // The full list is kept as the source for search filtering, and is shown filtered
                // by the text already in the search bar.
                mPrescriptions = prescriptions;
                mFilteredPrescriptions = new ArrayList<>();
                // Calling the watcher directly reuses its filter. For example, the text "sm" keeps
                // only patients whose lowercased name starts with "sm". onTextChanged ignores the
                // position arguments, so zeros are fine.
                new SearchBarTextWatcher().onTextChanged(mSearchBar.getText(), 0, 0, 0);
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get review queue");
            if (getActivity() != null && getActivity() != null && isVisible()) {
                hideAllViews();
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get review queue");
            if (getActivity() != null && getActivity() != null && isVisible()) {
                // An empty result counts as an empty queue: the "no items" text shows.
                mPrescriptions = null;
                showList(null);
            }
        }
    }

    /**
     * The injector wires this to the refresh view. It refetches the whole queue.
     */
    public void onRefreshClick(View view) {
        loadList();
    }

    public void onClearClick(View view) {
        // Clearing the text fires the watcher, which then shows the full list.
        mSearchBar.setText("");
    }

    private class SearchBarTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // A fresh list is made on each change, so earlier matches never carry over.
            mFilteredPrescriptions = new ArrayList<>();

            if (mPrescriptions != null) {
                // With empty text, the full list itself is shown, not a copy. Text of only spaces
                // trims to "", which matches every name, so every item is copied in.
                if (charSequence.length() == 0) {
                    mFilteredPrescriptions = mPrescriptions;
                } else {
                    for (Prescription prescription : mPrescriptions) {
                        // Only the search text is trimmed, not the names. Matching is by prefix,
                        // so " Sm" matches "Smith" while "mith" does not.
                        if (prescription.getPatientName().toLowerCase().startsWith(charSequence.toString().toLowerCase().trim())) {
                            mFilteredPrescriptions.add(prescription);
                        }
                    }
                }
            }

            // When no queue has been fetched, mFilteredPrescriptions stays empty and showList
            // shows the no-items text.
            showList(mFilteredPrescriptions);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public boolean isInProgress() {
        return mIsInProgress;
    }

    @Override
    public void setInProgress(boolean inProgress) {
        mIsInProgress = inProgress;
    }
}
