/*
 * Wires PatientSignUpFragment's widget fields to views found in a given source and routes sign-up
 * button clicks to the fragment. inject looks up each view by id, casts it to the field's type and
 * stores it on the target, then attaches a debouncing listener to the button. reset clears the
 * same nine fields so the target no longer holds the views. inject must run before the fragment
 * touches any of these fields.
 */
package com.dravitor.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PatientSignUpFragment$$ViewInjector<T extends PatientSignUpFragment> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call fails with the quoted description if the id is absent from source,
   * so a layout missing one of these views stops injection at that field and leaves the later ones
   * unset.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_setup_first_name, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.account_setup_first_name, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.account_setup_middle_name, "field 'mMiddleName'");
    target.mMiddleName = finder.castView(view, R.id.account_setup_middle_name, "field 'mMiddleName'");
    view = finder.findRequiredView(source, R.id.account_setup_last_name, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.account_setup_last_name, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.account_setup_date_of_birth, "field 'mDob'");
    target.mDob = finder.castView(view, R.id.account_setup_date_of_birth, "field 'mDob'");
    view = finder.findRequiredView(source, R.id.account_setup_email, "field 'mEmailTextView'");
    target.mEmailTextView = finder.castView(view, R.id.account_setup_email, "field 'mEmailTextView'");
    view = finder.findRequiredView(source, R.id.account_setup_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.account_setup_password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.account_setup_confirm_password, "field 'mConfirmPassword'");
    target.mConfirmPassword = finder.castView(view, R.id.account_setup_confirm_password, "field 'mConfirmPassword'");
    view = finder.findRequiredView(source, R.id.account_setup_terms_conditions, "field 'mTerms'");
    target.mTerms = finder.castView(view, R.id.account_setup_terms_conditions, "field 'mTerms'");
    view = finder.findRequiredView(source, R.id.terms_and_conditions_textview, "field 'mTermsAndConditionsTextView'");
    target.mTermsAndConditionsTextView = finder.castView(view, R.id.terms_and_conditions_textview, "field 'mTermsAndConditionsTextView'");
    // The button is looked up but not stored; only its listener keeps a link to the target.
    view = finder.findRequiredView(source, R.id.account_setup_sign_up_button, "method 'onSignUpButtonClickInformation'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the one
    // it already took, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view) {
        target.onSignUpButtonClickInformation();
      }
    });
  }

  /**
   * The button listener is not removed here, so it still refers to the target after reset.
   */
  @Override public void reset(T target) {
    target.mFirstName = null;
    target.mMiddleName = null;
    target.mLastName = null;
    target.mDob = null;
    target.mEmailTextView = null;
    target.mPassword = null;
    target.mConfirmPassword = null;
    target.mTerms = null;
    target.mTermsAndConditionsTextView = null;
  }
}
