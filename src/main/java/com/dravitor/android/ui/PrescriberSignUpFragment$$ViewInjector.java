/*
 * Binds the views of the prescriber sign-up layout to the public fields of
 * PrescriberSignUpFragment and wires its continue button to the fragment's click handler. inject
 * has to run after the layout is inflated, because each lookup searches the given source for a
 * required id. reset clears the same twelve fields when the views go away, so the fragment keeps
 * no references to a discarded layout.
 */
package com.dravitor.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

/**
 * Typed to any PrescriberSignUpFragment subtype, so the same binder also serves subclasses that
 * inherit these fields.
 */
public class PrescriberSignUpFragment$$ViewInjector<T extends PrescriberSignUpFragment> implements ButterKnife.Injector<T> {
  @Override 
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each pair of calls finds the view by id, failing with
    // the quoted field description if the layout lacks that id, then casts it to the field's
    // declared type.
    View view;
    view = finder.findRequiredView(source, R.id.business_associate_textview, "field 'mBusinessAssociateTextview'");
    target.mBusinessAssociateTextview = finder.castView(view, R.id.business_associate_textview, "field 'mBusinessAssociateTextview'");
    view = finder.findRequiredView(source, R.id.terms_and_conditions_textview, "field 'mTermsAndConditionsTextView'");
    target.mTermsAndConditionsTextView = finder.castView(view, R.id.terms_and_conditions_textview, "field 'mTermsAndConditionsTextView'");
    view = finder.findRequiredView(source, R.id.account_setup_terms_conditions, "field 'mTermsAndConditionsCheckBox'");
    target.mTermsAndConditionsCheckBox = finder.castView(view, R.id.account_setup_terms_conditions, "field 'mTermsAndConditionsCheckBox'");
    view = finder.findRequiredView(source, R.id.business_associate_checkbox, "field 'mBusinessAssociateCheckBox'");
    target.mBusinessAssociateCheckBox = finder.castView(view, R.id.business_associate_checkbox, "field 'mBusinessAssociateCheckBox'");
    // The description names both the field and the click method because this one view backs the
    // button field and the listener attached below.
    view = finder.findRequiredView(source, R.id.account_setup_continue, "field 'mContinueButton' and method 'continueClicked'");
    target.mContinueButton = finder.castView(view, R.id.account_setup_continue, "field 'mContinueButton'");
    // The debouncing listener drops rapid repeat clicks, so a double tap on continue calls
    // continueClicked once instead of twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.continueClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.account_setup_dea, "field 'mDeaEdit'");
    target.mDeaEdit = finder.castView(view, R.id.account_setup_dea, "field 'mDeaEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_npi, "field 'mNpiEdit'");
    target.mNpiEdit = finder.castView(view, R.id.account_setup_npi, "field 'mNpiEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_first_name, "field 'mFirstNameEdit'");
    target.mFirstNameEdit = finder.castView(view, R.id.account_setup_first_name, "field 'mFirstNameEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_last_name, "field 'mLastNameEdit'");
    target.mLastNameEdit = finder.castView(view, R.id.account_setup_last_name, "field 'mLastNameEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_email, "field 'mEmailEdit'");
    target.mEmailEdit = finder.castView(view, R.id.account_setup_email, "field 'mEmailEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_password, "field 'mPasswordEdit'");
    target.mPasswordEdit = finder.castView(view, R.id.account_setup_password, "field 'mPasswordEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_confirm_password, "field 'mConfirmPasswordEdit'");
    target.mConfirmPasswordEdit = finder.castView(view, R.id.account_setup_confirm_password, "field 'mConfirmPasswordEdit'");
  }

  /**
   * Nulls exactly the fields that inject assigned. The click listener stays on the view itself and
   * goes away with it.
   */
  @Override public void reset(T target) {
    target.mBusinessAssociateTextview = null;
    target.mTermsAndConditionsTextView = null;
    target.mTermsAndConditionsCheckBox = null;
    target.mBusinessAssociateCheckBox = null;
    target.mContinueButton = null;
    target.mDeaEdit = null;
    target.mNpiEdit = null;
    target.mFirstNameEdit = null;
    target.mLastNameEdit = null;
    target.mEmailEdit = null;
    target.mPasswordEdit = null;
    target.mConfirmPasswordEdit = null;
  }
}
