package com.dravitor.android.ui.prescriber.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;

/**
 * Binds each view in ProfileFragment's layout to its field and wires the click handlers.
 * findRequiredView throws if an id is absent from source, and castView throws if the view is not
 * of the field's type. The quoted text names the field or method in that error message.
 */
public class ProfileFragment$$ViewInjector<T extends ProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final because the anonymous click listeners below capture it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.profile_edit_layout, "field 'mEditLayout'");
    target.mEditLayout = (LinearLayout) finder.castView(view, R.id.profile_edit_layout, "field 'mEditLayout'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_nameFirst, "field 'mFirstNameEditText'");
    target.mFirstNameEditText = (EditText) finder.castView(view, R.id.profile_edit_nameFirst, "field 'mFirstNameEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_nameLast, "field 'mLastNameEditText'");
    target.mLastNameEditText = (EditText) finder.castView(view, R.id.profile_edit_nameLast, "field 'mLastNameEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_clinic_name, "field 'mClinicNameEditText'");
    target.mClinicNameEditText = (EditText) finder.castView(view, R.id.profile_edit_clinic_name, "field 'mClinicNameEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_street, "field 'mStreetEditText'");
    target.mStreetEditText = (EditText) finder.castView(view, R.id.profile_edit_street, "field 'mStreetEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_street_two, "field 'mStreetTwoEditText'");
    target.mStreetTwoEditText = (EditText) finder.castView(view, R.id.profile_edit_street_two, "field 'mStreetTwoEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_city, "field 'mCityEditText'");
    target.mCityEditText = (EditText) finder.castView(view, R.id.profile_edit_city, "field 'mCityEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_state, "field 'mStateEditText'");
    target.mStateEditText = (EditText) finder.castView(view, R.id.profile_edit_state, "field 'mStateEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_zip, "field 'mZipEditText'");
    target.mZipEditText = (EditText) finder.castView(view, R.id.profile_edit_zip, "field 'mZipEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_phone, "field 'mPhoneEditText'");
    target.mPhoneEditText = (EditText) finder.castView(view, R.id.profile_edit_phone, "field 'mPhoneEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_fax, "field 'mFaxEditText'");
    target.mFaxEditText = (EditText) finder.castView(view, R.id.profile_edit_fax, "field 'mFaxEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_npi, "field 'mNpiEditText'");
    target.mNpiEditText = (EditText) finder.castView(view, R.id.profile_edit_npi, "field 'mNpiEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_edit_dea, "field 'mDeaEditText'");
    target.mDeaEditText = (EditText) finder.castView(view, R.id.profile_edit_dea, "field 'mDeaEditText'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_layout, "field 'mTextLayout'");
    target.mTextLayout = (LinearLayout) finder.castView(view, R.id.profile_text_layout, "field 'mTextLayout'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_name, "field 'mNameTextView'");
    target.mNameTextView = (TextView) finder.castView(view, R.id.profile_text_name, "field 'mNameTextView'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_address, "field 'mAddressTextView'");
    target.mAddressTextView = (TextView) finder.castView(view, R.id.profile_text_address, "field 'mAddressTextView'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_phone, "field 'mPhoneTextView'");
    target.mPhoneTextView = (TextView) finder.castView(view, R.id.profile_text_phone, "field 'mPhoneTextView'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_fax, "field 'mFaxTextView'");
    target.mFaxTextView = (TextView) finder.castView(view, R.id.profile_text_fax, "field 'mFaxTextView'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_npi, "field 'mNpiTextView'");
    target.mNpiTextView = (TextView) finder.castView(view, R.id.profile_text_npi, "field 'mNpiTextView'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_dea, "field 'mDeaTextView'");
    target.mDeaTextView = (TextView) finder.castView(view, R.id.profile_text_dea, "field 'mDeaTextView'");
    view = (View) finder.findRequiredView(source, R.id.profile_progressBar, "field 'mProgressBarLayout'");
    target.mProgressBarLayout = (RelativeLayout) finder.castView(view, R.id.profile_progressBar, "field 'mProgressBarLayout'");
    view = (View) finder.findRequiredView(source, R.id.profile_signature_imageview, "field 'mImageView'");
    target.mImageView = (ImageView) finder.castView(view, R.id.profile_signature_imageview, "field 'mImageView'");
    view = (View) finder.findRequiredView(source, R.id.profile_shown_signature, "field 'mSignatureView'");
    target.mSignatureView = (ImageView) finder.castView(view, R.id.profile_shown_signature, "field 'mSignatureView'");
    view = (View) finder.findRequiredView(source, R.id.profile_errorText, "field 'mErrorText'");
    target.mErrorText = (TextView) finder.castView(view, R.id.profile_errorText, "field 'mErrorText'");
    view = (View) finder.findRequiredView(source, R.id.profile_prescriptions_remaining_layout, "field 'mPrescriptionsRemainingLayout'");
    target.mPrescriptionsRemainingLayout = (LinearLayout) finder.castView(view, R.id.profile_prescriptions_remaining_layout, "field 'mPrescriptionsRemainingLayout'");
    view = (View) finder.findRequiredView(source, R.id.profile_text_prescriptions_remaining, "field 'mPrescriptionsRemaining'");
    target.mPrescriptionsRemaining = (TextView) finder.castView(view, R.id.profile_text_prescriptions_remaining, "field 'mPrescriptionsRemaining'");
    // This lookup feeds both the field and the click handler, so the error text names both.
    view = (View) finder.findRequiredView(source, R.id.profile_buy100PrescriptionsButton, "field 'mBuy100PrescriptionsButton' and method 'onBuy100PrescriptionsClick'");
    target.mBuy100PrescriptionsButton = (TextView) finder.castView(view, R.id.profile_buy100PrescriptionsButton, "field 'mBuy100PrescriptionsButton'");
    // DebouncingOnClickListener ignores taps that come before the previous tap has been handled. A
    // quick double tap therefore calls onBuy100PrescriptionsClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBuy100PrescriptionsClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.profile_buy20PrescriptionsButton, "field 'mBuy20PrescriptionsButton' and method 'onBuy20PrescriptionsClick'");
    target.mBuy20PrescriptionsButton = (TextView) finder.castView(view, R.id.profile_buy20PrescriptionsButton, "field 'mBuy20PrescriptionsButton'");
    // Same debounce applies here, so a double tap starts only one 20-prescription purchase.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBuy20PrescriptionsClick();
        }
      });
    // The sign, save and edit buttons only get listeners and have no field, so reset has nothing
    // to clear for them.
    view = (View) finder.findRequiredView(source, R.id.profile_sign_button, "method 'signButtonClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signButtonClicked();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.profile_saveButton, "method 'onSaveClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSaveClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.profile_editButton, "method 'onEditClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEditClick();
        }
      });
  }

  /**
   * Nulls every field that inject assigned. Any field added to inject must also be added here, or
   * it keeps holding the old view. Click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.mEditLayout = null;
    target.mFirstNameEditText = null;
    target.mLastNameEditText = null;
    target.mClinicNameEditText = null;
    target.mStreetEditText = null;
    target.mStreetTwoEditText = null;
    target.mCityEditText = null;
    target.mStateEditText = null;
    target.mZipEditText = null;
    target.mPhoneEditText = null;
    target.mFaxEditText = null;
    target.mNpiEditText = null;
    target.mDeaEditText = null;
    target.mTextLayout = null;
    target.mNameTextView = null;
    target.mAddressTextView = null;
    target.mPhoneTextView = null;
    target.mFaxTextView = null;
    target.mNpiTextView = null;
    target.mDeaTextView = null;
    target.mProgressBarLayout = null;
    target.mImageView = null;
    target.mSignatureView = null;
    target.mErrorText = null;
    target.mPrescriptionsRemainingLayout = null;
    target.mPrescriptionsRemaining = null;
    target.mBuy100PrescriptionsButton = null;
    target.mBuy20PrescriptionsButton = null;
  }
}
