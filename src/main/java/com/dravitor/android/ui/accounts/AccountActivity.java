/*
 * Shows the accounts that the stored auth token can reach and lets the user pick one or log out.
 * onCreate sends the user to LoginActivity when no token is stored, then binds the views with
 * ButterKnife. onResume shows the progress bar and starts GetAccountsAsync, whose callbacks either
 * fill the list through showList or show the error text. Picking a row reads the entry from
 * mAccountList, which showList stores, saves the chosen doctor or patient id in PreferenceUtil,
 * and opens the matching main screen with the entry passed as JSON.
 */
package com.dravitor.android.ui.accounts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.AccountList;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import retrofit.RetrofitError;
import roboguice.activity.RoboActionBarActivity;

public class AccountActivity extends RoboActionBarActivity
{

    /*
      Static Variables
     */
    public static final String TAG = AccountActivity.class.getSimpleName();
    /**
     * Compared with each account's getUserType() to decide which screen a clicked row opens.
     */
    public static final String PATIENT_KEY = "Patient";
    public static final String DOCTOR_KEY = "Doctor";

    /*
      Injected Variables
     */
    @Inject private NetworkClient mNetworkClient;
    @Inject private GoogleAnalyticsUtil mGoogleAnalyticsUtil;
    @Inject private PreferenceUtil mPreferenceUtil;

    /*
      Instance Variables
     */
    private AccountList mAccountList;

    /*
      View Variables
     */
    public ListView mListView;
    /**
     * These view fields are public so the view injector can assign them; they stay null until
     * ButterKnife.inject runs in onCreate.
     */
    public TextView mErrorText;
    public ProgressBar mProgressBar;
    public Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        // Without a token there is nothing to load, so the user is sent to log in and this
        // activity finishes.
        if (mPreferenceUtil.getAuthToken() == null)
        {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // Views must be bound before setSupportActionBar and before onResume, which changes the
        // visibility of mErrorText, mListView and mProgressBar.
        ButterKnife.inject(this);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on every resume, so returning to this screen reloads the list from the
        // network.
        showProgressBar();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new GetAccountsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //Sets up Google Analytics
        Tracker t = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        // When getTracker gives null, no screen hit is sent and loading still goes ahead.
        if (t != null)
        {
            t.setScreenName("Accounts Screen");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Each of showProgressBar, showList and showErrorText leaves exactly one of the three views
     * visible, so the screen never shows the spinner together with the list or the error.
     */
    private void showProgressBar()
    {
        mErrorText.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * OnClick method for the Logout Button.
     */
    public void onLogoutClick(View view)
    {
        // With the token cleared, onCreate redirects to login the next time this screen opens;
        // both ids are reset to 0, the same value onAccountClick writes for the doctor id when a
        // patient is chosen.
        mPreferenceUtil.setAuthToken(null);
        mPreferenceUtil.setDoctorId(0);
        mPreferenceUtil.setPatientId(0);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void showList(AccountList accountList)
    {
        // The adapter receives the same list object returned by getInterface(), not a copy, so it
        // and mAccountList refer to the same entries.
        AccountAdapter accountAdapter = new AccountAdapter(accountList.getInterface());
        mListView.setAdapter(accountAdapter);

        //store the list so I can get the account info later on
        mAccountList = accountList;

        mErrorText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void showErrorText()
    {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * This method is called when the user clicks an item in the list.  It does different things
     * depending on whether the item selected is a Patient or Doctor.
     *
     * @param position
     */
    public void onAccountClick(int position)
    {
        // Rows are told apart by their user type string, and the entry is then cast to Doctor or
        // Patient, so the type string must match the entry's class. mAccountList is set only in
        // showList, and rows exist only after that call.
        if (mAccountList.getInterface().get(position).getUserType().equals(DOCTOR_KEY))
        {
            Doctor doctor = (Doctor) mAccountList.getInterface().get(position);
            mPreferenceUtil.setDoctorId(doctor.getId());
            Intent intent = new Intent(AccountActivity.this, PrescriberMainActivity.class);
            // The doctor reaches PrescriberMainActivity as a Gson JSON string under that
            // activity's DOCTOR_KEY.
            intent.putExtra(PrescriberMainActivity.DOCTOR_KEY, GsonUtil.getGson().toJson(doctor));
            startActivity(intent);
            finish();

        }
        else if (mAccountList.getInterface().get(position).getUserType().equals(PATIENT_KEY))
        {
            Patient patient = (Patient) mAccountList.getInterface().get(position);
            mPreferenceUtil.setPatientId(patient.getId());
            // A stored doctor id would make requests act as that doctor.
            mPreferenceUtil.setDoctorId(0);
            Intent intent = new Intent(AccountActivity.this, PatientMainActivity.class);
            intent.putExtra(PatientMainActivity.PATIENT_KEY, GsonUtil.getGson().toJson(patient));
            startActivity(intent);
            finish();
        }
        else
        {
            // Any type other than exactly "Doctor" or "Patient" only shows a toast and stays on
            // this screen.
            Toast.makeText(this, getString(R.string.not_yet_implemented), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the accounts of the stored token.
     */
    private class GetAccountsAsync extends BaseRestAsync<Void, AccountList>
    {
        @Override
        protected Result<AccountList> doInBackground(Void... params)
        {
            // Runs off the main thread, as every AsyncTask doInBackground does, and returns the
            // network Result to BaseRestAsync.
            return mNetworkClient.getDoctors();
        }

        @Override
        public void onSuccess(AccountList accountList)
        {
            // The request can finish after an account click or a logout has already called
            // finish(); the views are then left alone.
            if (!isFinishing())
            {
                showList(accountList);
            }
        }

        @Override
        public void onFailure(RetrofitError error)
        {
            // The error is logged before the check, so it is recorded even when the activity is
            // finishing.
            Log.e(TAG, "An error occurred trying to get the accounts", error);
            if (!isFinishing())
            {
                showErrorText();
            }
        }

        @Override
        public void onTimeout()
        {
            if (!isFinishing())
            {
                showErrorText();
            }
        }

        /**
         * An empty result shows the same error text as a failure or a timeout.
         */
        @Override
        public void onEmptyResult()
        {
            if (!isFinishing())
            {
                showErrorText();
            }
        }
    }
}
