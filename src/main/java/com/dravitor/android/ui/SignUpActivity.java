/*
 * Hosts the sign-up flow. It shows a prescriber or a patient form depending on the package name,
 * and for prescribers it then shows a clinic step stacked above the form. The shared
 * PrescriberSignUpRequest lives here; the form fragment reads and writes it through the getter and
 * setter, and moveToClinicInfo switches the title and adds the clinic fragment. The request, as
 * JSON, and the on-clinic flag are saved across recreation. onBackPressed uses the flag to choose
 * between popping the clinic step and returning to login.
 */
package com.dravitor.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.dravitor.android.R;
import com.dravitor.android.network.models.PrescriberSignUpRequest;
import com.dravitor.android.utils.GsonUtil;

import io.fabric.sdk.android.Fabric;

import roboguice.activity.RoboActionBarActivity;
import roboguice.fragment.RoboFragment;

public class SignUpActivity extends RoboActionBarActivity {
  public static final String EXTRA_EMAIL = "email";
  public static final String PRESCRIBER_KEY = "prescriber";
  private static final String ON_CLINIC_INFO_KEY = "on_clinic_info";
  private static final String REQUEST_KEY = "prescriber_sign_up_request";

  private RoboFragment mFragment;
  private PrescriberSignUpRequest mPrescriberSignUpRequest;
  /**
   * True while the clinic step is on screen. It drives the toolbar title and the back button
   * behavior.
   */
  private boolean mOnClinicInfo = false;

  // Views are bound by SignUpActivity$$ViewInjector
  public TextView mPseudoToolbarTitle;
  public FrameLayout mPseudoToolbar;
  public FrameLayout mPseudoToolbarBottomColor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
    setContentView(R.layout.activity_sign_up);
    // Binding comes after setContentView so the toolbar views exist, and before
    // setupPseudoToolbar, which uses them.
    ButterKnife.inject(this);
    setupPseudoToolbar();
    String email = null;
    if (getIntent().hasExtra(EXTRA_EMAIL)) {
      email = getIntent().getStringExtra(EXTRA_EMAIL);
    }
    // A package name containing "prescriber" selects the prescriber flow; any other package falls
    // through to the patient form.
    boolean prescriber = getPackageName() != null && getPackageName().contains(PRESCRIBER_KEY);
    if (savedInstanceState != null) {
      // The fragment manager has brought back the form, and the clinic step with its back stack
      // entry; only the flag, the title and the request need restoring.
      mOnClinicInfo = savedInstanceState.getBoolean(ON_CLINIC_INFO_KEY);
      // Gson turns the saved text "null" back into null when no request existed yet.
      mPrescriberSignUpRequest = GsonUtil.getGson().fromJson(savedInstanceState.getString(REQUEST_KEY), PrescriberSignUpRequest.class);
      if (mOnClinicInfo) {
        mPseudoToolbarTitle.setText(getResources().getString(R.string.clinic_setup_title));
      }
    } else if (prescriber) {
      mFragment = PrescriberSignUpFragment.getInstance(this, email);
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fm.beginTransaction();
      // replace clears whatever is already in the content frame before the form goes in.
      fragmentTransaction.replace(R.id.fragment_content, mFragment, PrescriberSignUpFragment.TAG);
      fragmentTransaction.commit();
    } else {
      mFragment = PatientSignUpFragment.getInstance(this, email);
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fm.beginTransaction();
      fragmentTransaction.replace(R.id.fragment_content, mFragment, PatientSignUpFragment.TAG);
      fragmentTransaction.commit();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(ON_CLINIC_INFO_KEY, mOnClinicInfo);
    // A null request is serialized as the JSON text "null".
    outState.putString(REQUEST_KEY, GsonUtil.getGson().toJson(mPrescriberSignUpRequest));
  }

  /**
   * Prescriber builds get teal with the doctor strip color, and others get orange with dark
   * orange. Both start with the account setup title.
   */
  private void setupPseudoToolbar() {
    boolean prescriber = getPackageName() != null && getPackageName().contains(PRESCRIBER_KEY);
    mPseudoToolbarTitle.setText(getResources().getString(R.string.account_setup_title));
    mPseudoToolbar.setBackgroundColor(prescriber ? getResources().getColor(R.color.teal) : getResources().getColor(R.color.orange));
    mPseudoToolbarBottomColor.setBackgroundColor(prescriber ? getResources().getColor(R.color.beneath_doctor_toolbar) : getResources().getColor(R.color.orange_dark));
  }

  public PrescriberSignUpRequest getPrescriberSignUpRequest() { return mPrescriberSignUpRequest; }

  public void setPrescriberSignUpRequest(PrescriberSignUpRequest prescriberSignUpRequest) {
    mPrescriberSignUpRequest = prescriberSignUpRequest;
  }

  /**
   * The clinic fragment is added on top rather than replacing the form, so the form and its
   * entered values stay underneath. The back stack entry lets onBackPressed pop back to the form.
   */
  public void moveToClinicInfo() {
    mOnClinicInfo = true;
    mPseudoToolbarTitle.setText(getResources().getString(R.string.clinic_setup_title));
    mFragment = ClinicInfoFragment.getInstance(this);
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    // Entering slides up and popping slides down. The zero ids leave the form itself unanimated in
    // both directions.
    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_down_out);
    fragmentTransaction.add(R.id.fragment_content, mFragment, ClinicInfoFragment.TAG);
    fragmentTransaction.addToBackStack("ClinicInfo");
    fragmentTransaction.commit();
  }

  public boolean isOnClinicInfo() { return mOnClinicInfo; }

  @Override
  public void onBackPressed() {
    // On the clinic step, the flag and title are reset before super pops the back stack entry.
    // From the form, back starts LoginActivity and finishes this activity, so sign-up is not kept
    // behind login.
    if (mOnClinicInfo) {
      mOnClinicInfo = false;
      mPseudoToolbarTitle.setText(getResources().getString(R.string.account_setup_title));
      super.onBackPressed();
    } else {
      Intent intent = new Intent(this, LoginActivity.class);
      startActivity(intent);
      finish();
    }
  }
}
