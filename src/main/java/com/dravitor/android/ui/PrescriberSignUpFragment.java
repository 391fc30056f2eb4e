/*
 * Collects a prescriber's name, email, password, NPI and DEA number, checks them, and hands the
 * result to the hosting SignUpActivity. The activity reference arrives through getInstance, or
 * through onAttach after recreation. onCreateView inflates the form, binds the views, then turns
 * the terms and business-associate labels into links and prefills the email. Pressing continue
 * runs validateFields, which stops at the first failing rule with a toast. Only when every rule
 * passes does continueClicked write a PrescriberSignUpRequest into the activity and ask it to show
 * the clinic step.
 */
package com.dravitor.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.network.models.PrescriberSignUpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.fragment.RoboFragment;

public class PrescriberSignUpFragment extends RoboFragment {
  public static final String TAG = PrescriberSignUpFragment.class.getSimpleName();

  /**
   * Set through getInstance, or in onAttach when the system recreates the fragment. It is the
   * Toast context and receives the assembled request.
   */
  private SignUpActivity mSignUpActivity;
  /**
   * Email to prefill. It is applied only in initViews, so it must be set before the view is
   * created; null leaves the field as the layout defines it.
   */
  private String mEmail;

  // Views are bound by PrescriberSignUpFragment$$ViewInjector
  public TextView mBusinessAssociateTextview;
  public TextView mTermsAndConditionsTextView;
  public CheckBox mTermsAndConditionsCheckBox;
  public CheckBox mBusinessAssociateCheckBox;
  public Button mContinueButton;
  public EditText mDeaEdit;
  public EditText mNpiEdit;
  public EditText mFirstNameEdit;
  public EditText mLastNameEdit;
  public EditText mEmailEdit;
  public EditText mPasswordEdit;
  public EditText mConfirmPasswordEdit;

  /**
   * Sets the host and the prefill email on the new instance before it is attached, so both are
   * ready when onCreateView runs.
   */
  public static PrescriberSignUpFragment getInstance(SignUpActivity signUpActivity, String email) {
    PrescriberSignUpFragment prescriberSignUpFragment = new PrescriberSignUpFragment();
    prescriberSignUpFragment.setSignUpActivity(signUpActivity);
    prescriberSignUpFragment.setEmail(email);
    return prescriberSignUpFragment;
  }

  public void setSignUpActivity(SignUpActivity signUpActivity) {
    mSignUpActivity = signUpActivity;
  }

  public void setEmail(String email) { mEmail = email; }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Refreshes the host reference on every attach, including after the system recreates the
    // fragment without getInstance. The cast fails if the host is not a SignUpActivity.
    setSignUpActivity((SignUpActivity) activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_prescriber_sign_up, container, false);
    // Binding must come before initViews, which dereferences the bound text views and edit fields.
    ButterKnife.inject(this, rootView);

    initViews();

    return rootView;
  }


  private void initViews() {
    // The pattern is compiled from the localized label text, so the link covers that label
    // wherever it appears in the text view.
    Pattern patternsBusinessAssociate = Pattern.compile(getString(R.string.business_associate));
    String scheme = "https://signup.example/";
    // Turns the matched link text into the relative path appended to the scheme
    Linkify.TransformFilter businessAssociateTransformFilter = new Linkify.TransformFilter() {
      // Replaces the label inside the match with a short path. When the match is the whole label
      // the result is "baa", and Linkify prefixes the scheme, so the link opens the scheme
      // followed by baa.
      @Override
      public final String transformUrl(final Matcher match, String url) {
        return match.group(0).replace(
                getString(R.string.business_associate),
                "baa");
      }
    };
    // With no match filter, every occurrence of the label in the text view becomes a link.
    Linkify.addLinks(mBusinessAssociateTextview, patternsBusinessAssociate, scheme, null, businessAssociateTransformFilter);
    mBusinessAssociateTextview.setLinkTextColor(getResources().getColor(R.color.teal));

    Pattern patternsTermsAndConditions = Pattern.compile(getString(R.string.terms_and_conditions));
    Linkify.TransformFilter termsAndConditionsTransformFilter = new Linkify.TransformFilter() {
      // Same approach as the business associate link: a match equal to the terms label becomes
      // "tos", appended to the same scheme.
      @Override
      public final String transformUrl(final Matcher match, String url) {
        return match.group(0).replace(
                getString(R.string.terms_and_conditions),
                "tos");
      }
    };
    Linkify.addLinks(mTermsAndConditionsTextView, patternsTermsAndConditions, scheme, null, termsAndConditionsTransformFilter);
    mTermsAndConditionsTextView.setLinkTextColor(getResources().getColor(R.color.teal));

    // The email is written only when one was supplied, so a null leaves the field untouched.
    if (mEmail != null) {
      mEmailEdit.setText(mEmail);
    }
  }

  /**
   * Checks run in a fixed order, and the first failure shows its toast and ends the chain, so the
   * user sees one message at a time. valid becomes true only when every check passes. Names,
   * password and confirmation count as missing when they are empty after trimming, so "   " fails.
   * The DEA field is never checked.
   */
  private boolean validateFields() {
    boolean valid = false;
    if (mFirstNameEdit.getText().toString().trim().equals("")) {
        Toast.makeText(mSignUpActivity, getString(R.string.you_must_enter_your_first_name_to_register_a_new_account), Toast.LENGTH_SHORT).show();
    } else if (mLastNameEdit.getText().toString().trim().equals("")) {
        Toast.makeText(mSignUpActivity, getString(R.string.you_must_enter_your_last_name_to_register_a_new_account), Toast.LENGTH_SHORT).show();
    } else if (!isValidEmail(mEmailEdit.getText().toString())) {
        Toast.makeText(mSignUpActivity, getString(R.string.signup_email_error), Toast.LENGTH_SHORT).show();
    } else if (mPasswordEdit.getText().toString().trim().equals("")) {
        Toast.makeText(mSignUpActivity, getString(R.string.you_must_enter_a_password_to_register_a_new_account), Toast.LENGTH_SHORT).show();
    } else if (mConfirmPasswordEdit.getText().toString().trim().equals("")) {
        Toast.makeText(mSignUpActivity, getString(R.string.you_must_confirm_your_password_to_register_a_new_account), Toast.LENGTH_SHORT).show();
    } else if (!mPasswordEdit.getText().toString().equals(mConfirmPasswordEdit.getText().toString())) {
        Toast.makeText(mSignUpActivity, getString(R.string.your_passwords_must_match_to_register_an_account), Toast.LENGTH_SHORT).show();
    } else if (mNpiEdit.getText().toString().trim().equals("")) {
        Toast.makeText(mSignUpActivity, getString(R.string.signup_npi_error), Toast.LENGTH_SHORT).show();
    } else if (!mTermsAndConditionsCheckBox.isChecked()) {
        Toast.makeText(mSignUpActivity, getString(R.string.signup_terms_error), Toast.LENGTH_SHORT).show();
    } else if (!mBusinessAssociateCheckBox.isChecked()) {
        Toast.makeText(mSignUpActivity, getString(R.string.signup_baa_error), Toast.LENGTH_SHORT).show();
    } else {
      valid = true;
    }

    return valid;
  }

  /**
   * Invoked by the debounced click listener on the continue button.
   */
  public void continueClicked(View v) {
    if (validateFields()) {
      // An existing request is reused, so fields filled by later steps survive a return to this
      // form. Only the six form fields are overwritten.
      PrescriberSignUpRequest prescriberSignUpRequest = mSignUpActivity.getPrescriberSignUpRequest();
      if (prescriberSignUpRequest == null) {
        // The nulls fill the constructor positions this form does not collect. Each getText null
        // check turns a missing text into a null field instead of throwing.
        prescriberSignUpRequest = new PrescriberSignUpRequest(mEmailEdit.getText() != null ? mEmailEdit.getText().toString() : null, mPasswordEdit.getText() != null ? mPasswordEdit.getText().toString() : null, mFirstNameEdit.getText() != null ? mFirstNameEdit.getText().toString() : null, mLastNameEdit.getText() != null ? mLastNameEdit.getText().toString() : null, null, null, mNpiEdit.getText() != null ? mNpiEdit.getText().toString() : null, mDeaEdit.getText() != null ? mDeaEdit.getText().toString() : null, null, null, null, null, null, null);
      } else {
        prescriberSignUpRequest.getApiPrescriber().email = mEmailEdit.getText() != null ? mEmailEdit.getText().toString() : null;
        prescriberSignUpRequest.getApiPrescriber().password = mPasswordEdit.getText() != null ? mPasswordEdit.getText().toString() : null;
        prescriberSignUpRequest.getApiPrescriber().firstName = mFirstNameEdit.getText() != null ? mFirstNameEdit.getText().toString() : null;
        prescriberSignUpRequest.getApiPrescriber().lastName = mLastNameEdit.getText() != null ? mLastNameEdit.getText().toString() : null;
        prescriberSignUpRequest.getApiPrescriber().npi = mNpiEdit.getText() != null ? mNpiEdit.getText().toString() : null;
        prescriberSignUpRequest.getApiPrescriber().dea = mDeaEdit.getText() != null ? mDeaEdit.getText().toString() : null;
      }
      // The request is stored on the activity before the switch, so it is already there when the
      // clinic step appears and when the activity saves its state.
      mSignUpActivity.setPrescriberSignUpRequest(prescriberSignUpRequest);
      mSignUpActivity.moveToClinicInfo();
    }
  }

  /**
   * Null or empty input returns false before the platform email pattern is tried. matches requires
   * the pattern to cover the whole sequence.
   */
  public static final boolean isValidEmail(CharSequence target) {
    if (TextUtils.isEmpty(target)) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }
}
