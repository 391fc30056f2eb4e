/*
 * Fills the eight view fields of a review queue row holder with views found by id in the given
 * source, and nulls them on reset. Every lookup uses findRequiredView, so the row layout must
 * contain all of these ids. castView converts each view to the type declared on the matching
 * holder field. A holder must be injected before its fields are read.
 */
package com.dravitor.android.ui.prescriber.review;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class ReviewQueueAdapter$PrescriptionViewHolder$$ViewInjector<T extends ReviewQueueAdapter.PrescriptionViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the holder field and appears in the error when the view is
    // missing or cannot be cast.
    view = finder.findRequiredView(source, R.id.review_item_mark_as_read, "field 'markAsReadButton'");
    target.markAsReadButton = finder.castView(view, R.id.review_item_mark_as_read, "field 'markAsReadButton'");
    view = finder.findRequiredView(source, R.id.review_item_prepared_by, "field 'preparedBy'");
    target.preparedBy = finder.castView(view, R.id.review_item_prepared_by, "field 'preparedBy'");
    view = finder.findRequiredView(source, R.id.review_item_date_created, "field 'dateCreated'");
    target.dateCreated = finder.castView(view, R.id.review_item_date_created, "field 'dateCreated'");
    view = finder.findRequiredView(source, R.id.review_item_drug_name, "field 'drugName'");
    target.drugName = finder.castView(view, R.id.review_item_drug_name, "field 'drugName'");
    view = finder.findRequiredView(source, R.id.review_item_dosage, "field 'dosage'");
    target.dosage = finder.castView(view, R.id.review_item_dosage, "field 'dosage'");
    view = finder.findRequiredView(source, R.id.review_item_notes, "field 'notes'");
    target.notes = finder.castView(view, R.id.review_item_notes, "field 'notes'");
    view = finder.findRequiredView(source, R.id.review_item_approval, "field 'approval'");
    target.approval = finder.castView(view, R.id.review_item_approval, "field 'approval'");
    view = finder.findRequiredView(source, R.id.review_item_name, "field 'name'");
    target.name = finder.castView(view, R.id.review_item_name, "field 'name'");
  }

  /**
   * Clears the same eight fields that inject sets.
   */
  @Override public void reset(T target) {
    target.markAsReadButton = null;
    target.preparedBy = null;
    target.dateCreated = null;
    target.drugName = null;
    target.dosage = null;
    target.notes = null;
    target.approval = null;
    target.name = null;
  }
}
