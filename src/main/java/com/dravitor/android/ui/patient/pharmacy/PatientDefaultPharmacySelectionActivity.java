/*
 * Hosts the pharmacy selection fragment for a patient and routes the user back to
 * PatientMainActivity when done. onCreate reads from the launching intent the patient JSON, the
 * single-account and first-time flags, and the prescription JSON in select-pharmacy mode. It then
 * installs the fragment with the patient's address. The fragment reads this state through the
 * callback methods. Back navigation, the toolbar arrow, any menu item and the fragment's
 * completion calls all end in a new PatientMainActivity intent whose extras depend on the mode
 * flags.
 */
package com.dravitor.android.ui.patient.pharmacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import roboguice.activity.RoboActionBarActivity;

public class PatientDefaultPharmacySelectionActivity extends RoboActionBarActivity implements PatientDefaultPharmacySelectionFragment.Callbacks, RightLockedRoboFragment.Callbacks {

    private Patient mPatient;
    private Prescription mPrescription;
    /**
     * Passed through unchanged to PatientMainActivity on every exit path.
     */
    private boolean mOnlyOneAccount;
    private boolean firstTimeSetup;
    /**
     * When true, the prescription is read in onCreate, and every back exit goes through
     * finishedUpdateToPrescription.
     */
    private boolean selectPharmacy;
    @Inject
    private PreferenceUtil mPreferenceUtil;

    // bound by PatientDefaultPharmacySelectionActivity$$ViewInjector
    TextView mTextView;
    public Toolbar mToolbar;

    public static final String PATIENT_ITEM_KEY = "patient_item";
    public static final String SELECT_PHARMACY_KEY = "select_pharmacy";
    public static final String PRESCRIPTION_ITEM_KEY = "prescription_item";
    public static final String SINGLE_USER_KEY = "only_one_account";
    public static final String FIRST_TIME_SETUP = "first_time_setup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_default_pharmacy_selection);

        mToolbar = (Toolbar) findViewById(R.id.title_toolbar);

        setSupportActionBar(mToolbar);
        setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        // Injection must follow setContentView so the title view exists. It must also precede the
        // setText call below, which would otherwise hit a null mTextView.
        ButterKnife.inject(this);

        selectPharmacy = getIntent().getBooleanExtra(SELECT_PHARMACY_KEY, false);
        if (selectPharmacy) {
            String json = getIntent().getStringExtra(PRESCRIPTION_ITEM_KEY);
            mPrescription = GsonUtil.getGson().fromJson(json, Prescription.class);
        }
        String json = getIntent().getStringExtra(PATIENT_ITEM_KEY);
        // The patient extra is required, because its address is read below when the fragment is
        // first created.
        mPatient = GsonUtil.getGson().fromJson(json, Patient.class);
        mOnlyOneAccount = getIntent().getBooleanExtra(SINGLE_USER_KEY, false);
        firstTimeSetup = getIntent().getBooleanExtra(FIRST_TIME_SETUP, false);

        mTextView.setText(getString(R.string.find_pharmacy));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After a configuration change the fragment manager may already hold the fragment under
        // its tag. In that case it is reused with its original arguments instead of being rebuilt.
        PatientDefaultPharmacySelectionFragment fragment = (PatientDefaultPharmacySelectionFragment)
                findFragment(PatientDefaultPharmacySelectionFragment.TAG);
        if (fragment == null) {
            // A new fragment receives only the patient's address, serialized to JSON under
            // ADDRESS_KEY.
            json = new Gson().toJson(mPatient.getAddress());
            Bundle bundle = new Bundle();
            bundle.putString(PatientDefaultPharmacySelectionFragment.ADDRESS_KEY, json);
            fragment = new PatientDefaultPharmacySelectionFragment();
            fragment.setArguments(bundle);
        }
        if (!fragment.isVisible()) {
            ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientDefaultPharmacySelectionFragment.TAG);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onBackPressed() {
        // selectPharmacy is checked first, so it wins over firstTimeSetup. For example, when both
        // are true the user goes through finishedUpdateToPrescription.
        if (selectPharmacy) {
            finishedUpdateToPrescription();
        } else if (firstTimeSetup) {
            Intent intent = new Intent(this, PatientMainActivity.class);
            String json = GsonUtil.getGson().toJson(mPatient);
            intent.putExtra(PATIENT_ITEM_KEY, json);
            intent.putExtra(SINGLE_USER_KEY, mOnlyOneAccount);
            intent.putExtra(FIRST_TIME_SETUP, false);
            intent.putExtra(PatientMainActivity.PHARMACY_UPDATED_KEY, false);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PatientMainActivity.class);
            String json = GsonUtil.getGson().toJson(mPatient);
            intent.putExtra(PATIENT_ITEM_KEY, json);
            intent.putExtra(SINGLE_USER_KEY, mOnlyOneAccount);
            intent.putExtra(FIRST_TIME_SETUP, false);
            intent.putExtra(PatientMainActivity.PHARMACY_UPDATED_KEY, true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the home button, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    public void lockDrawer() {}

    @Override
    public void unlockDrawer() {}

    @Override
    public Patient getPatient() {
        return mPatient;
    }

    @Override
    public void finishedUpdate() {
        if (firstTimeSetup) {
            Intent intent = new Intent(this, PatientMainActivity.class);
            String json = GsonUtil.getGson().toJson(mPatient);
            intent.putExtra(PATIENT_ITEM_KEY, json);
            intent.putExtra(SINGLE_USER_KEY, mOnlyOneAccount);
            intent.putExtra(FIRST_TIME_SETUP, false);
            intent.putExtra(PatientMainActivity.PHARMACY_UPDATED_KEY, false);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PatientMainActivity.class);
            String json = GsonUtil.getGson().toJson(mPatient);
            intent.putExtra(PATIENT_ITEM_KEY, json);
            intent.putExtra(SINGLE_USER_KEY, mOnlyOneAccount);
            intent.putExtra(FIRST_TIME_SETUP, false);
            intent.putExtra(PatientMainActivity.PHARMACY_UPDATED_KEY, true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean fromSelectPharmacy() {
        return selectPharmacy;
    }

    @Override
    public Prescription getPrescription() {
        return mPrescription;
    }

    @Override
    public void finishedUpdateToPrescription() {
        // Sends only the patient and the single-account flag. Neither FIRST_TIME_SETUP nor
        // PHARMACY_UPDATED_KEY is set on this intent.
        Intent intent = new Intent(this, PatientMainActivity.class);
        String json = GsonUtil.getGson().toJson(mPatient);
        intent.putExtra(PATIENT_ITEM_KEY, json);
        intent.putExtra(SINGLE_USER_KEY, mOnlyOneAccount);
        startActivity(intent);
        finish();
    }

    /**
     * Target of the back-arrow click bound by the view injector, so it behaves exactly like the
     * system back button.
     */
    public void arrowClicked() {
        onBackPressed();
    }

}
