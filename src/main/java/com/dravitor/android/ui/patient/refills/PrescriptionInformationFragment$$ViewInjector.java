/*
 * Binds PrescriptionInformationFragment's views and click handlers with ButterKnife. inject looks
 * up each required id under source, casts the view to the field's declared type and stores it on
 * the target. It then attaches debounced click listeners that call four fragment methods. reset
 * clears the stored views again, so inject must run once the layout exists and before the fragment
 * reads these fields.
 */
package com.dravitor.android.ui.patient.refills;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PrescriptionInformationFragment$$ViewInjector<T extends com.dravitor.android.ui.patient.refills.PrescriptionInformationFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup here is required. A missing id fails at once, and the quoted description names
   * the field or method that needed it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup. Only the cast result is kept on the target.
    View view;
    view = finder.findRequiredView(source, R.id.information_progressbar, "field 'mInformationProgressBar'");
    // castView yields the field's declared type. A layout view of an unrelated class fails at this
    // point instead of later in the fragment.
    target.mInformationProgressBar = finder.castView(view, R.id.information_progressbar, "field 'mInformationProgressBar'");
    view = finder.findRequiredView(source, R.id.information_layout, "field 'mInformationLayout'");
    target.mInformationLayout = finder.castView(view, R.id.information_layout, "field 'mInformationLayout'");
    view = finder.findRequiredView(source, R.id.refill_button_layout, "field 'mRefillButtonLayout'");
    target.mRefillButtonLayout = finder.castView(view, R.id.refill_button_layout, "field 'mRefillButtonLayout'");
    view = finder.findRequiredView(source, R.id.map_mapContainer_patient, "field 'mMapContainer'");
    target.mMapContainer = finder.castView(view, R.id.map_mapContainer_patient, "field 'mMapContainer'");
    view = finder.findRequiredView(source, R.id.pharmacy_name, "field 'mPharmacyName'");
    target.mPharmacyName = finder.castView(view, R.id.pharmacy_name, "field 'mPharmacyName'");
    view = finder.findRequiredView(source, R.id.pharmacy_address, "field 'mPharmacyAddress'");
    target.mPharmacyAddress = finder.castView(view, R.id.pharmacy_address, "field 'mPharmacyAddress'");
    view = finder.findRequiredView(source, R.id.pharmacy_phone, "field 'mPharmacyPhone'");
    target.mPharmacyPhone = finder.castView(view, R.id.pharmacy_phone, "field 'mPharmacyPhone'");
    view = finder.findRequiredView(source, R.id.pharmacy_fax, "field 'mPharmacyFax'");
    target.mPharmacyFax = finder.castView(view, R.id.pharmacy_fax, "field 'mPharmacyFax'");
    view = finder.findRequiredView(source, R.id.prescription_information_error_text, "field 'informationErrorTextView'");
    target.informationErrorTextView = finder.castView(view, R.id.prescription_information_error_text, "field 'informationErrorTextView'");
    view = finder.findRequiredView(source, R.id.prescription_information_refresher, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.prescription_information_refresher, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.information_dosage, "field 'dosageTextView'");
    target.dosageTextView = finder.castView(view, R.id.information_dosage, "field 'dosageTextView'");
    view = finder.findRequiredView(source, R.id.information_number, "field 'numberTextView'");
    target.numberTextView = finder.castView(view, R.id.information_number, "field 'numberTextView'");
    view = finder.findRequiredView(source, R.id.information_route, "field 'routeTextView'");
    target.routeTextView = finder.castView(view, R.id.information_route, "field 'routeTextView'");
    view = finder.findRequiredView(source, R.id.information_frequency, "field 'frequencyTextView'");
    target.frequencyTextView = finder.castView(view, R.id.information_frequency, "field 'frequencyTextView'");
    view = finder.findRequiredView(source, R.id.information_notes, "field 'notesTextView'");
    target.notesTextView = finder.castView(view, R.id.information_notes, "field 'notesTextView'");
    view = finder.findRequiredView(source, R.id.select_pharmacy_view, "field 'mSelectPharmacyLayout'");
    target.mSelectPharmacyLayout = finder.castView(view, R.id.select_pharmacy_view, "field 'mSelectPharmacyLayout'");
    // This view is both stored as a field and given a click handler, so its description names
    // both.
    view = finder.findRequiredView(source, R.id.information_view_prescription, "field 'mViewPrescriptionTextView' and method 'showWebViewFragment'");
    target.mViewPrescriptionTextView = finder.castView(view, R.id.information_view_prescription, "field 'mViewPrescriptionTextView'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one. This keeps a quick double tap from calling showWebViewFragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.showWebViewFragment();
      }
    });
    // Only a listener is attached here and no field is stored, so reset has nothing to clear for
    // this id.
    view = finder.findRequiredView(source, R.id.select_pharmacy, "method 'selectPharmacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.selectPharmacy();
      }
    });
    // Wires the message-doctor button to messageDoctorButton with the same debouncing.
    view = finder.findRequiredView(source, R.id.message_doctor_button, "method 'messageDoctorButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.messageDoctorButton();
      }
    });
    // Wires the refill button to refillButton with the same debouncing.
    view = finder.findRequiredView(source, R.id.prescription_refill_button, "method 'refillButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.refillButton();
      }
    });
  }

  /**
   * Nulls each of the seventeen fields set in inject so the fragment stops referencing the old
   * views. Click listeners stay on those views and are not removed here.
   */
  @Override public void reset(T target) {
    target.mInformationProgressBar = null;
    target.mInformationLayout = null;
    target.mRefillButtonLayout = null;
    target.mMapContainer = null;
    target.mPharmacyName = null;
    target.mPharmacyAddress = null;
    target.mPharmacyPhone = null;
    target.mPharmacyFax = null;
    target.informationErrorTextView = null;
    target.mSwipeRefreshLayout = null;
    target.dosageTextView = null;
    target.numberTextView = null;
    target.routeTextView = null;
    target.frequencyTextView = null;
    target.notesTextView = null;
    target.mSelectPharmacyLayout = null;
    target.mViewPrescriptionTextView = null;
  }
}
