/*
 * Connects a ClinicInfoFragment to its clinic-details form. inject reads eight text inputs from
 * source by id into the fragment's fields and makes the sign-up button call signUpClicked with the
 * tapped view, while reset nulls those eight fields again. Each lookup is required, so a layout
 * lacking any of these ids makes inject throw with the field or method named.
 */
package com.dravitor.android.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class ClinicInfoFragment$$ViewInjector<T extends ClinicInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_setup_clinic_name, "field 'mClinicNameEdit'");
    target.mClinicNameEdit = finder.castView(view, R.id.account_setup_clinic_name, "field 'mClinicNameEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_phone, "field 'mPhoneEdit'");
    target.mPhoneEdit = finder.castView(view, R.id.account_setup_phone, "field 'mPhoneEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_fax, "field 'mFaxEdit'");
    target.mFaxEdit = finder.castView(view, R.id.account_setup_fax, "field 'mFaxEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_street, "field 'mStreetEdit'");
    target.mStreetEdit = finder.castView(view, R.id.account_setup_street, "field 'mStreetEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_street_2, "field 'mStreet2Edit'");
    target.mStreet2Edit = finder.castView(view, R.id.account_setup_street_2, "field 'mStreet2Edit'");
    view = finder.findRequiredView(source, R.id.account_setup_city, "field 'mCityEdit'");
    target.mCityEdit = finder.castView(view, R.id.account_setup_city, "field 'mCityEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_state, "field 'mStateEdit'");
    target.mStateEdit = finder.castView(view, R.id.account_setup_state, "field 'mStateEdit'");
    view = finder.findRequiredView(source, R.id.account_setup_zip, "field 'mZipEdit'");
    target.mZipEdit = finder.castView(view, R.id.account_setup_zip, "field 'mZipEdit'");
    // The button is bound only for its click and kept in no field; the debouncing listener drops a
    // tap that closely follows another, so a quick double tap calls signUpClicked once.
    view = finder.findRequiredView(source, R.id.account_setup_sign_up_button, "method 'signUpClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signUpClicked(p0);
      }
    });
  }

  /**
   * Nulls the same eight fields inject filled; after this, fragment code that reads them would hit
   * null until inject runs again.
   */
  @Override public void reset(T target) {
    target.mClinicNameEdit = null;
    target.mPhoneEdit = null;
    target.mFaxEdit = null;
    target.mStreetEdit = null;
    target.mStreet2Edit = null;
    target.mCityEdit = null;
    target.mStateEdit = null;
    target.mZipEdit = null;
  }
}
