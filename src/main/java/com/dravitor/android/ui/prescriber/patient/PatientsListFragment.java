/*
 * Shows a prescriber's patients by merging two server results: the requested patients and a
 * patient search on the search bar's text. loadList runs on every resume and on refresh; it clears
 * both results and starts both requests in parallel. Each success callback stores its list and
 * sets its returned flag, and whichever reply arrives second calls showList to build the adapter.
 * Typing or submitting in the search bar reruns only the search, reusing the requested list
 * already held. Failures and timeouts show the no-refill text, and a tapped patient's id goes to
 * the host activity through Callbacks.
 */
package com.dravitor.android.ui.prescriber.patient;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.google.inject.Inject;

import java.util.List;

import retrofit.RetrofitError;

public class PatientsListFragment extends RightLockedRoboFragment implements PatientsListAdapter.Callbacks {
    public static final String TAG = PatientsListFragment.class.getSimpleName();

    // Bound by PatientsListFragment$$ViewInjector
    public ProgressBar mProgressBar;
    public ListView mListView;
    public TextView mErrorTextView;
    public TextView mNoRefillTextView;
    public EditText mSearchBar;
    public ImageButton mRefreshButton;

    @Inject
    private NetworkClient mNetworkClient;

    private Callbacks mCallback;
    /**
     * Holds only the newest search task, so a later keystroke, submit or reload can cancel it.
     */
    private GetPatientsAsync mSearchAsyncTask;
    private GetRequestedPatientsAsync mRequestedAsyncTask;
    /**
     * The lists and their returned flags are kept apart because an empty result stores null, so a
     * null list alone cannot tell "not yet returned" from "returned with nothing".
     */
    private List<Patient> mRequestedPatients;
    private List<Patient> mFilteredRequestedPatients;
    private List<Patient> mPatients;
    private boolean mRequestedPatientsReturned;
    private boolean mPatientsReturned;
    /**
     * Read and written only through the adapter's callbacks below; the fragment's own code never
     * changes it.
     */
    private boolean mIsInProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Callbacks; otherwise the cast fails here at attach
            // time rather than later at the first patient tap.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientsListFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patients_list, container, false);

        // Must run before onViewCreated, which uses mSearchBar straight away.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The watcher fires on every change, including setText("") from the clear button, so
        // clearing the bar reruns the search with an empty query.
        mSearchBar.addTextChangedListener(new SearchBarTextWatcher());
        mSearchBar.setOnEditorActionListener(new OnSearchListener());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here refreshes the list each time the fragment returns to the foreground.
        loadList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views; the task callbacks check isVisible before touching them.
        ButterKnife.reset(this);
    }

    public void onRefreshClick(View V) {
        loadList();
    }

    public void onClearClick(View v) {
        mSearchBar.setText("");
    }

    @Override
    public void loadList() {

        hideAllViews();

        // Clearing both results and flags makes showList wait for two fresh replies rather than
        // pairing a new reply with an old one.
        mRequestedPatients = null;
        mPatients = null;
        mRequestedPatientsReturned = false;
        mPatientsReturned = false;

        mProgressBar.setVisibility(View.VISIBLE);

        // Both requests run in parallel; the list is shown once both have returned. A requested
        // patients request still running from an earlier load is cancelled.
        if (mRequestedAsyncTask != null)
            mRequestedAsyncTask.cancel(true);
        mRequestedAsyncTask = new GetRequestedPatientsAsync();
        mRequestedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Default execute() runs tasks one at a time, so the explicit thread pool is what lets the
        // two requests overlap. Any search still running is cancelled, and only the newest task is
        // kept in mSearchAsyncTask. The search bar's text stays the query.
        if (mSearchAsyncTask != null)
            mSearchAsyncTask.cancel(true);
        mSearchAsyncTask = new GetPatientsAsync();
        mSearchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSearchBar.getText().toString());
    }

    /**
     * Shows the list when either list has entries: for example, null requested patients and one
     * searched patient still build an adapter. Only when both are null or empty does the no-refill
     * text appear.
     */
    private void showList(List<Patient> requestedPatients, List<Patient> patients) {
        hideAllViews();

        if ((requestedPatients != null && !requestedPatients.isEmpty())
                || (patients != null && !patients.isEmpty())) {

            PatientsListAdapter patientsListAdapter = new PatientsListAdapter(requestedPatients, patients, getActivity(), mNetworkClient, this);

            mListView.setAdapter(patientsListAdapter);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNoRefillTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the search bar and buttons untouched, so the user can keep typing while a load is
     * running.
     */
    private void hideAllViews() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mNoRefillTextView.setVisibility(View.GONE);
    }

    /**
     * Unlike loadList, this keeps mRequestedPatientsReturned and mRequestedPatients, so a finished
     * search is shown at once alongside the requested list from the last load. If that request is
     * still running, the search result is stored and the requested reply shows both.
     */
    private void updateSearch(String s) {
        hideAllViews();

        mProgressBar.setVisibility(View.VISIBLE);

        if (mSearchAsyncTask != null)
            mSearchAsyncTask.cancel(true);
        mSearchAsyncTask = new GetPatientsAsync();
        mSearchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
    }

    @Override
    public void loadPatientInfoFragment(String patientId) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard only if one is currently taking input, before the host swaps in the
        // patient's details.
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0); // remove soft keyboard
        }

        mCallback.loadPatientInfoFragment(patientId);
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
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Searches patients for a query string passed to executeOnExecutor.
     */
    private class GetPatientsAsync extends BaseRestAsync<String, List<Patient>> {

        @Override
        protected Result<List<Patient>> doInBackground(String... params) {
            String query = "";
            // A missing or null parameter becomes an empty query.
            if (params != null && params.length > 0 && params[0] != null) {
                query = params[0];
            }

            // Runs on a pool thread, so it touches no views.
            return mNetworkClient.queryPatients(query);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get patient", error);

            // Skips every view change once the fragment is detached or no longer visible, since
            // its bound views may already be null after reset.
            if (getActivity() == null || PatientsListFragment.this == null || !isVisible()) {
                return;
            }

            // A failed search replaces whatever is on screen with the no-refill text and leaves
            // mPatientsReturned false, so a later requested reply does not show the list.
            hideAllViews();
            mNoRefillTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List<Patient> patients) {
            if (getActivity() == null || PatientsListFragment.this == null || !isVisible()) {
                return;
            }

            // The flag is set before the partner flag is checked, so whichever reply comes second
            // sees the other as returned and triggers showList.
            mPatientsReturned = true;
            mPatients = patients;

            if (mRequestedPatientsReturned) {
                showList(mRequestedPatients, mPatients);
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get patient");

            if (getActivity() == null || PatientsListFragment.this == null || !isVisible()) {
                return;
            }

            hideAllViews();
            mNoRefillTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get patient");

            // An empty result counts as no patients, and joins as in onSuccess.
            onSuccess(null);
        }
    }

    /**
     * Fetches the requested patients; it takes no parameters.
     */
    private class GetRequestedPatientsAsync extends BaseRestAsync<Void, List<Patient>> {

        @Override
        protected Result<List<Patient>> doInBackground(Void... params) {
            return mNetworkClient.getRequestedPatients();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while getting requested patients", error);

            if (getActivity() == null || PatientsListFragment.this == null || !isVisible()) {
                return;
            }

            // As with the search, a failure here shows the no-refill text and keeps this request's
            // flag false, so the list stays hidden until the next load.
            hideAllViews();
            mNoRefillTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List<Patient> patients) {
            if (getActivity() == null || PatientsListFragment.this == null || !isVisible()) {
                return;
            }

            // Mirrors the search task's join: store the list, mark it returned, then show both
            // only if the search has already come back.
            mRequestedPatientsReturned = true;
            mRequestedPatients = patients;

            if (mPatientsReturned) {
                showList(mRequestedPatients, mPatients);
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while getting requested patients");

            if (getActivity() == null || PatientsListFragment.this == null || !isVisible()) {
                return;
            }

            hideAllViews();
            mNoRefillTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while getting requested patients");

            // An empty result counts as no requested patients, and joins as in onSuccess.
            onSuccess(null);
        }
    }

    /**
     * Every keystroke starts a new search and cancels the one before it, so only the last typed
     * text's result should reach the screen.
     */
    private class SearchBarTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSearch(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * On the keyboard's action key, hides the keyboard and reruns the search on the current text.
     * Returning true tells the editor the action was handled.
     */
    private class OnSearchListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

            updateSearch(v.getText().toString());

            return true;
        }
    }

    /**
     * Lets the host activity open a patient's details; the fragment passes along the id chosen in
     * the list.
     */
    public interface Callbacks {
        void loadPatientInfoFragment(final String patientId);
    }
}
