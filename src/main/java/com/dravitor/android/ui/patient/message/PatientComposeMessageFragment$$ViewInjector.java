/*
 * Binds the three views of the compose screen into a PatientComposeMessageFragment through
 * ButterKnife's Finder. inject looks up each required view by id in the source, casts it to the
 * field's type and stores it on the target. reset nulls the same three fields so the fragment no
 * longer holds those views.
 */
package com.dravitor.android.ui.patient.message;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class PatientComposeMessageFragment$$ViewInjector<T extends PatientComposeMessageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so each id
    // must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.message_recipient_spinner, "field 'mMessageRecipientSpinner'");
        target.mMessageRecipientSpinner = finder.castView(view, R.id.message_recipient_spinner, "field 'mMessageRecipientSpinner'");
    view = finder.findRequiredView(source, R.id.patient_new_message_subject, "field 'subjectTextView'");
        target.subjectTextView = finder.castView(view, R.id.patient_new_message_subject, "field 'subjectTextView'");
    view = finder.findRequiredView(source, R.id.patient_new_message_body, "field 'bodyTextView'");
        target.bodyTextView = finder.castView(view, R.id.patient_new_message_body, "field 'bodyTextView'");
  }

  @Override public void reset(T target) {
    target.mMessageRecipientSpinner = null;
    target.subjectTextView = null;
    target.bodyTextView = null;
  }
}
