/*
 * Binds seven views of the compose-message layout into the fragment's annotated fields, and later
 * clears them. inject looks up each view id in source and casts it to the field's declared type;
 * Butter Knife's findRequiredView throws when an id is missing, and the quoted field name appears
 * in that error. reset sets the same seven fields to null so the fragment keeps no references to a
 * discarded view. inject must run before any code reads these fields.
 */
package com.dravitor.android.ui.prescriber.message;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.ui.views.ProximaNovaButton;

// Generated code from Butter Knife. Do not modify!
public class PrescriberComposeMessageFragment$$ViewInjector<T extends com.dravitor.android.ui.prescriber.message.PrescriberComposeMessageFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of lines finds one view by id and casts it to the field's declared type. A view
   * whose class does not match the field fails here.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.doctor_new_message_subject, "field 'subjectTextView'");
    target.subjectTextView = finder.castView(view, R.id.doctor_new_message_subject, "field 'subjectTextView'");
    view = finder.findRequiredView(source, R.id.doctor_new_message_body, "field 'bodyTextView'");
    target.bodyTextView = finder.castView(view, R.id.doctor_new_message_body, "field 'bodyTextView'");
    view = finder.findRequiredView(source, R.id.patient_doctor_toggle_layout, "field 'mToggleLayout'");
    target.mToggleLayout = finder.castView(view, R.id.patient_doctor_toggle_layout, "field 'mToggleLayout'");
    view = finder.findRequiredView(source, R.id.patient_toggle_button, "field 'mPatientToggle'");
    target.mPatientToggle = finder.castView(view, R.id.patient_toggle_button, "field 'mPatientToggle'");
    view = finder.findRequiredView(source, R.id.doctor_toggle_button, "field 'mDoctorToggle'");
    target.mDoctorToggle = finder.castView(view, R.id.doctor_toggle_button, "field 'mDoctorToggle'");
    view = finder.findRequiredView(source, R.id.message_recipient_edit_text, "field 'mMessageRecipientEditText'");
    target.mMessageRecipientEditText = finder.castView(view, R.id.message_recipient_edit_text, "field 'mMessageRecipientEditText'");
    view = finder.findRequiredView(source, R.id.message_recipient_spinner, "field 'mMessageRecipientSpinner'");
    target.mMessageRecipientSpinner = finder.castView(view, R.id.message_recipient_spinner, "field 'mMessageRecipientSpinner'");
  }

  /**
   * Clears exactly the fields that inject filled, so the two lists must change together.
   */
  @Override public void reset(T target) {
    target.subjectTextView = null;
    target.bodyTextView = null;
    target.mToggleLayout = null;
    target.mPatientToggle = null;
    target.mDoctorToggle = null;
    target.mMessageRecipientEditText = null;
    target.mMessageRecipientSpinner = null;
  }
}
