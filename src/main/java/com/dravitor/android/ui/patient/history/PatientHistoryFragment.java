/*
 * Shows a patient's discontinued medications. onAttach requires the host activity to implement
 * Callbacks, and onCreateView inflates the layout and binds the views through ButterKnife. Each
 * onResume shows the progress bar, hides both error texts and starts GetDiscontinuedMedsAsync on
 * the thread pool. Its callbacks touch the views only while the fragment still has an activity and
 * is visible: success goes through setupMedsList, which shows the list or the no-medications text,
 * while failure and timeout show the error text. The fragment implements
 * MedicationItemListAdapter.Callbacks so that it can be passed to that adapter.
 */
package com.dravitor.android.ui.patient.history;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.google.inject.Inject;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Fragment to create the patient history view
 * Uses a RoboFragment for injection.
 * Uses ButterKnife for injection.
 */
public class PatientHistoryFragment extends RightLockedRoboFragment implements MedicationItemListAdapter.Callbacks
{

    /*
    Constants
     */
    public static final String TAG = PatientHistoryFragment.class.getSimpleName();

    //Fragment Callback listener.
    private Callbacks mCallbacks;

    /*
    Injected Fields
     */
    @Inject NetworkClient mNetworkClient;

    //View Bindings
    TextView errorTextView;
    TextView noMedicationsErrorTextView;
    ExpandableListView mMedications;
    ProgressBar mProgressBar;
    TextView mTitleText;

    /**
     * Fragment Callback listener. Implemented by the activity this fragment is attached to.
     */
    public interface Callbacks
    {
    }

    /**
     * A public no-argument constructor is required so Android can recreate the fragment.
     */
    public PatientHistoryFragment()
    {
        super();
    }

    /*
        Callback methods
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement Callbacks fails here on attach, with a message naming
            // the interface.
            mCallbacks = (Callbacks) activity;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException("Does not implement PatientHistoryFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_patient_history, container, false);
        // Binding against the inflated root fills all five view fields before onResume uses them.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //Show a progress bar while we get data
        showProgressBar();

        // Hides error texts left over from an earlier load before the new request starts.
        hideAllViews();

        new GetDiscontinuedMedsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the progress bar.
     */
    public void hideProgressBar()
    {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Show the progress bar
     */
    public void showProgressBar()
    {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the two error texts are hidden; the list and the title keep their current visibility.
     */
    public void hideAllViews()
    {
        errorTextView.setVisibility(View.GONE);
        noMedicationsErrorTextView.setVisibility(View.GONE);
    }

    public void setupMedsList(List<Drug> mDiscontinuedMeds)
    {
        // null and an empty list are treated alike: both hide the title and show the
        // no-medications text.
        if (mDiscontinuedMeds != null && mDiscontinuedMeds.size() != 0)
        {
            MedicationItemListAdapter adapter = new MedicationItemListAdapter(getActivity(), mDiscontinuedMeds, PatientHistoryFragment.this);
            mMedications.setAdapter(adapter);
            // A null indicator removes the expand arrow, which matches the listener below that
            // keeps groups from expanding.
            mMedications.setGroupIndicator(null);
            //Consume group clicks so the groups never expand
            mMedications.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
            {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                {

                    // Returning true marks the click as handled, so the list never expands the
                    // group.
                    return true;
                }
            });
            mTitleText.setVisibility(View.VISIBLE);
            mMedications.setVisibility(View.VISIBLE);
            hideProgressBar();
        }
        else
        {
            noMedicationsErrorTextView.setVisibility(View.VISIBLE);
            mTitleText.setVisibility(View.GONE);
            hideProgressBar();
        }
    }

    private class GetDiscontinuedMedsAsync extends BaseRestAsync<Void, List<Drug>>
    {

        @Override
        protected Result<List<Drug>> doInBackground(Void... params)
        {
            return mNetworkClient.getDiscontinuedMeds();
        }

        @Override
        public void onFailure(RetrofitError e)
        {
            Log.e(TAG, "An error occurred trying to get discontinued meds", e);
            // The response can arrive after the fragment has been detached (getActivity() is null)
            // or hidden (isVisible() is false); in either case the views are left alone.
            if (getActivity() != null && PatientHistoryFragment.this != null && PatientHistoryFragment.this.isVisible())
            {
                hideProgressBar();
                // A failure hides the list and the title and shows the generic error text in their
                // place.
                mMedications.setVisibility(View.GONE);
                errorTextView.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(List<Drug> drugs)
        {
            if (getActivity() != null && PatientHistoryFragment.this != null && PatientHistoryFragment.this.isVisible())
            {
                setupMedsList(drugs);
            }
        }

        @Override
        public void onTimeout()
        {
            Log.e(TAG, "Timed out while trying to get discontinued meds");
            if (getActivity() != null && PatientHistoryFragment.this != null && PatientHistoryFragment.this.isVisible())
            {
                hideProgressBar();
                mMedications.setVisibility(View.GONE);
                errorTextView.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onEmptyResult()
        {
            // An empty result only stops the spinner; neither the list nor an error text is made
            // visible.
            Log.w(TAG, "Empty result returned while trying to get discontinued meds");
            if (getActivity() != null && PatientHistoryFragment.this != null && PatientHistoryFragment.this.isVisible())
            {
                hideProgressBar();
            }
        }
    }

    /**
     * On refresh, the error texts are hidden and a new request is started without showing the
     * progress bar; the task's callbacks then set the views as they do after onResume.
     */
    private class SwipeToRefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh()
        {
            hideAllViews();
            new GetDiscontinuedMedsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
