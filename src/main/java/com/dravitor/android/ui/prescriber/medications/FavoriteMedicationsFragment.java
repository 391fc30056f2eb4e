/*
 * Shows the prescriber's favorite medications in a list and lets the user remove them. The screen
 * follows a fixed path. onCreateView binds the views, then each onStart installs a fresh adapter
 * and starts a fetch task. When the fetch succeeds, the drugs are copied into
 * mFavoriteMedications, and that same list object is handed to the adapter. A tap on a row's
 * remove button reaches removeMedication through the adapter callback, which starts a delete task.
 * Only on server success does the delete take the drug out of the shared list and redraw. A failed
 * or timed-out fetch is retried after a one-second delay.
 */
package com.dravitor.android.ui.prescriber.medications;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.FavoriteMedicationsResponse;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.RetrofitError;

/**
 * Fragment for the favorite medications component in the Prescriber dashboard
 * allowing the user to manage their favorite medications (remove only).
 */
public class FavoriteMedicationsFragment extends RightLockedRoboFragment implements FavoriteMedicationsListAdapter.Callbacks {

    /**
     * Log tag shared by both task classes.
     */
    public static final String TAG = FavoriteMedicationsFragment.class.getSimpleName();

    /**
     * Filled in by ButterKnife.inject in onCreateView, so these are null until the view exists.
     */
    ListView mFavoriteMedicationsListView;
    ProgressBar mFavoriteMedicationsProgressBar;
    TextView mFavoriteMedicationsEmpty;

    /**
     * Used from the background threads of both tasks to call the server.
     */
    @Inject NetworkClient mNetworkClient;

    private FavoriteMedicationsListAdapter mFavoriteMedicationsListAdapter;
    /**
     * Holds the loaded drugs and, after the first successful fetch, is the same list object the
     * adapter displays. Removing from it and notifying the adapter is therefore enough to update
     * the screen.
     */
    private List<Drug> mFavoriteMedications;

/* ---------------------------------------------------------------------------------------------------------------------------------------------
 *  Fragment lifecycle methods
 * -------------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite_medication, container, false);
        // Must run before onStart, because setupViews and the tasks touch the bound fields.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the fragment rebuilds the adapter with an empty
        // list and fetches the favorites again.
        setupViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

/* ---------------------------------------------------------------------------------------------------------------------------------------------
 *  Adapter callbacks
 * -------------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public void removeMedication(Drug medication) {
        // The list is not changed here; the row disappears only when the task's onSuccess reports
        // the server removed it.
        new RemoveFavoriteMedicationAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, medication);
    }

/* ---------------------------------------------------------------------------------------------------------------------------------------------
 *  Private helper methods
 * -------------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Setup the view for this fragment. Attach adapters and retrieve any
     * data that needs to be displayed in this view.
     */
    private void setupViews() {
        // Starts with its own empty list; the shared mFavoriteMedications list replaces it once
        // the fetch succeeds.
        mFavoriteMedicationsListAdapter = new FavoriteMedicationsListAdapter(new ArrayList<Drug>(), this);
        mFavoriteMedicationsListView.setAdapter(mFavoriteMedicationsListAdapter);

        refreshFavoriteMedications();
    }

    /**
     * Executes task to refresh favorite medications
     */
    private void refreshFavoriteMedications() {
        // Hides the empty message so it does not flash while loading; the task's callbacks decide
        // whether to show it again.
        mFavoriteMedicationsEmpty.setVisibility(View.GONE);

        // The argument is the attempt number, so the first request is attempt 0.
        new GetFavoriteMedicationsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Called when new favorite medications have been retrieved.
     *
     * @param favoriteMedicationsResponse Response from async if fetching favorite medications succeeded
     */
    private void favoriteMedicationsRetrieved(FavoriteMedicationsResponse favoriteMedicationsResponse) {

        // Created once and then reused, so the adapter keeps pointing at the same object across
        // refreshes.
        if (mFavoriteMedications == null) {
            mFavoriteMedications = new ArrayList<>();
        }
        // A null response or a null drug list is treated like an empty result and only shows the
        // empty message.
        if (favoriteMedicationsResponse != null && favoriteMedicationsResponse.getFavoriteMedications() != null) {
            // Replace the previously loaded list so a refresh does not duplicate entries
            mFavoriteMedications.clear();
            for (Drug eachFavoriteMedication : favoriteMedicationsResponse.getFavoriteMedications()) {
                mFavoriteMedications.add(eachFavoriteMedication);
            }
            if (mFavoriteMedicationsListAdapter != null) {
                mFavoriteMedicationsListAdapter.setFavoriteMedications(mFavoriteMedications);
            }

            // Covers a successful response whose list holds no drugs.
            if (mFavoriteMedications == null || mFavoriteMedications.isEmpty()) {
                mFavoriteMedicationsEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            mFavoriteMedicationsEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when favorite medication has been successfully removed
     *
     * @param removeMedication Removed favorite medication
     */
    private void removeMedicationSuccess(Drug removeMedication) {
        // Removes by equality with the drug captured when the delete task started; this affects
        // the adapter too, because it holds the same list.
        mFavoriteMedications.remove(removeMedication);
        mFavoriteMedicationsListAdapter.notifyDataSetChanged();

        // Removing the last favorite switches the screen to the empty message.
        if (mFavoriteMedications == null || mFavoriteMedications.isEmpty()) {
            mFavoriteMedicationsEmpty.setVisibility(View.VISIBLE);
        }
    }

/* ---------------------------------------------------------------------------------------------------------------------------------------------
 * Async classes
 * -------------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Async class to fetch favorite medications. In the event of a task timeout or failure, will retry
     * the task up to MAX_ATTEMPTS times before giving up.
     */
    private class GetFavoriteMedicationsAsync extends BaseRestAsync<Integer, FavoriteMedicationsResponse> {
        /**
         * Attempt numbers run from 0 to 4. The task retries while the number is below 4, so at
         * most five requests are made in total.
         */
        private static final int MAX_ATTEMPTS = 4;
        /**
         * Milliseconds to wait before the next attempt, posted through the progress bar's handler.
         */
        private static final long ATTEMPT_DELAY = 1000L;

        /**
         * Each retry creates a new task instance, so the number is carried in through the execute
         * parameter, not kept between instances.
         */
        private int mAttemptNumber = 0;

        @Override
        protected Result<FavoriteMedicationsResponse> doInBackground(Integer... params) {

            if (params != null && params.length > 0) {
                // Example: the first run gets 0. A failure then posts a run with 1, and so on, up
                // to 4.
                mAttemptNumber = params[0];
            }
            // on the first or later times the AsyncTask is run, log it in the console
            Log.d(TAG, "Attempting to retrieve favorite medications, attempt: " + mAttemptNumber);
            return mNetworkClient.getFavoriteMedications();
        }

        @Override
        protected void onPreExecute() {
            // The getActivity and isVisible guard skips view updates when the fragment is detached
            // or not shown. The same guard appears in every callback below.
            if (getActivity() != null &&
                    isVisible()) {

                mFavoriteMedicationsProgressBar.setVisibility(View.VISIBLE);
                mFavoriteMedicationsEmpty.setVisibility(View.GONE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            Log.w(TAG, "Retrieve favorite medications task cancelled");

            if (getActivity() != null &&
                    isVisible()) {

                mFavoriteMedicationsProgressBar.setVisibility(View.GONE);
                if (mFavoriteMedications == null || mFavoriteMedications.isEmpty()) {
                    mFavoriteMedicationsEmpty.setVisibility(View.VISIBLE);
                }
            }
            super.onCancelled();
        }

        @Override
        public void onTimeout() {
            if (!(getActivity() != null &&
                    isVisible())) {
                return;
            }

            // Returning early above means no retry is scheduled when the fragment is hidden, so
            // loading stops until the next onStart.
            if (mAttemptNumber < MAX_ATTEMPTS) {
                // Fetch favorite medications again
                // Use a delay between starting two tasks
                mFavoriteMedicationsProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mAttemptNumber here is the field of the task that timed out, so the new
                        // task starts with the next number.
                        new GetFavoriteMedicationsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAttemptNumber + 1);
                    }
                }, ATTEMPT_DELAY);
            } else {
                // Reached when attempt 4 fails, so the log reads "after 4 retries", and the
                // previously loaded list, if any, stays on screen.
                Log.w(TAG, "Failed to retrieve favorite medications after " + mAttemptNumber + " retries");

                mFavoriteMedicationsProgressBar.setVisibility(View.GONE);
                if (mFavoriteMedications == null || mFavoriteMedications.isEmpty()) {
                    mFavoriteMedicationsEmpty.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onEmptyResult() {
            // Unlike a timeout or failure, an empty result is not retried.
            Log.w(TAG, "Empty response when retrieving favorite medications");

            if (!(getActivity() != null &&
                    isVisible())) {
                return;
            }

            mFavoriteMedicationsProgressBar.setVisibility(View.GONE);
            if (mFavoriteMedications == null || mFavoriteMedications.isEmpty()) {
                mFavoriteMedicationsEmpty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            if (!(getActivity() != null &&
                    isVisible())) {
                return;
            }

            // Same retry policy as onTimeout: a delayed new task until attempt 4 has failed.
            if (mAttemptNumber < MAX_ATTEMPTS) {
                // Fetch favorite medications again
                // Use a delay between starting two tasks
                mFavoriteMedicationsProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetFavoriteMedicationsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAttemptNumber + 1);
                    }
                }, ATTEMPT_DELAY);
            } else {
                Log.w(TAG, "Failed to retrieve favorite medications after " + mAttemptNumber + " retries");

                mFavoriteMedicationsProgressBar.setVisibility(View.GONE);
                if (mFavoriteMedications == null || mFavoriteMedications.isEmpty()) {
                    mFavoriteMedicationsEmpty.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onSuccess(FavoriteMedicationsResponse returnedObj) {
            Log.d(TAG, "Successfully retrieved favorite medications");

            if (!(getActivity() != null &&
                    isVisible())) {
                return;
            }

            // The spinner is hidden before the data is applied; favoriteMedicationsRetrieved
            // decides whether the empty message appears.
            mFavoriteMedicationsProgressBar.setVisibility(View.GONE);
            favoriteMedicationsRetrieved(returnedObj);
        }
    }

    /**
     * Async class to remove a favorite medication.
     */
    private class RemoveFavoriteMedicationAsync extends BaseRestAsync<Drug, Object> {
        /**
         * Keeps the drug from the execute parameter, because onSuccess only receives the server's
         * result object.
         */
        private Drug mDrug;

        @Override
        protected Result<Object> doInBackground(Drug... params) {
            // With no drug passed, no request is made and the result stays null.
            Result<Object> result = null;
            if (params != null && params.length > 0) {
                mDrug = params[0];
                // The server is told only the drug's id; the local list is untouched until
                // onSuccess.
                result = mNetworkClient.removeFavoriteMedication(params[0].getId());
            }
            return result;
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timeout occurred when removing a medication");

            if (!(getActivity() != null &&
                    isVisible())) {
                return;
            }
            // A timeout is not retried and the list stays unchanged, so the row is still there for
            // the user to try again.
            Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_remove_favorite_medication), Toast.LENGTH_LONG).show();
        }

        /**
         * Nothing happens on an empty result: no message, and the drug stays in the list.
         */
        @Override
        public void onEmptyResult() {
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "Error occurred when removing a medication", error);

            if (!(getActivity() != null &&
                    isVisible())) {
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.remove_favorite_medication_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(Object returnedObj) {
            Log.d(TAG, "Successfully removed a medication");

            if (!(getActivity() != null &&
                    isVisible())) {
                return;
            }

            // Uses the drug captured in doInBackground to update the shared list.
            removeMedicationSuccess(mDrug);
        }
    }
}
