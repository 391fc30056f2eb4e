/*
 * Binds the nine views of one approval-queue row to the matching public fields of
 * ApprovalQueueAdapter.PrescriptionViewHolder, looking each up by resource id inside the given
 * source view. inject must run before the holder's fields are read, and reset later clears the
 * same nine fields.
 */
package com.dravitor.android.ui.prescriber.approval;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class ApprovalQueueAdapter$PrescriptionViewHolder$$ViewInjector<T extends ApprovalQueueAdapter.PrescriptionViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is required, so a row layout without this id makes the lookup throw, with the
    // quoted field name in the message; the lookup runs in this order, so the first missing id is
    // the one reported.
    view = finder.findRequiredView(source, R.id.approval_item_prepared_by, "field 'preparedBy'");
    // castView converts the found view to the field's declared type, so a layout whose view has
    // the wrong widget class fails here rather than later when the holder uses the field.
    target.preparedBy = finder.castView(view, R.id.approval_item_prepared_by, "field 'preparedBy'");
    view = finder.findRequiredView(source, R.id.approval_item_date_created, "field 'dateCreated'");
    target.dateCreated = finder.castView(view, R.id.approval_item_date_created, "field 'dateCreated'");
    view = finder.findRequiredView(source, R.id.approval_item_drug_name, "field 'drugName'");
    target.drugName = finder.castView(view, R.id.approval_item_drug_name, "field 'drugName'");
    view = finder.findRequiredView(source, R.id.approval_item_dosage, "field 'dosage'");
    target.dosage = finder.castView(view, R.id.approval_item_dosage, "field 'dosage'");
    view = finder.findRequiredView(source, R.id.approval_item_notes, "field 'notes'");
    target.notes = finder.castView(view, R.id.approval_item_notes, "field 'notes'");
    view = finder.findRequiredView(source, R.id.approval_item_name, "field 'name'");
    target.name = finder.castView(view, R.id.approval_item_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.approval_item_edit, "field 'editButton'");
    target.editButton = finder.castView(view, R.id.approval_item_edit, "field 'editButton'");
    view = finder.findRequiredView(source, R.id.approval_item_approve, "field 'approveButton'");
    target.approveButton = finder.castView(view, R.id.approval_item_approve, "field 'approveButton'");
    view = finder.findRequiredView(source, R.id.approval_item_reject, "field 'rejectButton'");
    target.rejectButton = finder.castView(view, R.id.approval_item_reject, "field 'rejectButton'");
  }

  /**
   * Nulls every field set in inject so the holder no longer references the row's views; reading a
   * field after this gives null.
   */
  @Override public void reset(T target) {
    target.preparedBy = null;
    target.dateCreated = null;
    target.drugName = null;
    target.dosage = null;
    target.notes = null;
    target.name = null;
    target.editButton = null;
    target.approveButton = null;
    target.rejectButton = null;
  }
}
