/*
 * Binds the refill fragment's layout views to its fields and wires six of them to click handlers.
 * inject looks up each view by resource id in source, casts it to the field's type and stores it
 * on target. Three buttons open a submenu, and the three submenus close themselves when tapped.
 * reset clears every field that inject sets, so afterwards the fragment holds no reference to
 * these views.
 */
package com.dravitor.android.ui.patient.refills;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

/**
 * Typed on the fragment class so inject can assign its package-visible fields directly; those
 * fields must stay non-private and in this package for these assignments to compile.
 */
public class PatientRefillFragment$$ViewInjector<T extends com.dravitor.android.ui.patient.refills.PatientRefillFragment>
    implements ButterKnife.Injector<T>
{

    /**
     * source is the root to search, here the inflated layout passed by ButterKnife.inject(this, v)
     * in onCreateView, and finder knows how to search that kind of source.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the layout and names the field in its
        // message, so each view here is mandatory; a layout missing any of these ids fails at bind
        // time rather than later with a null field.
        view = finder.findRequiredView(source, R.id.patient_name, "field 'mPatientTextView'");
        // castView casts the found view to the declared type of the field, here TextView; a layout
        // that gives this id to another widget type fails here with the same description.
        target.mPatientTextView = finder.castView(view, R.id.patient_name, "field 'mPatientTextView'");
        view = finder.findRequiredView(source, R.id.submitted_to_doctor, "field 'submittedToDoctor'");
        target.submittedToDoctor = finder.castView(view, R.id.submitted_to_doctor, "field 'submittedToDoctor'");
        view = finder.findRequiredView(source, R.id.approve_pharmacy_patient, "field 'approvePharmacy'");
        target.approvePharmacy = finder.castView(view, R.id.approve_pharmacy_patient, "field 'approvePharmacy'");
        view = finder.findRequiredView(source, R.id.current, "field 'current'");
        target.current = finder.castView(view, R.id.current, "field 'current'");
        // One lookup serves both a field and a click method, so the description names both for the
        // error message.
        view = finder.findRequiredView(source, R.id.submitted_to_doctor_submenu, "field 'submittedToDoctorSubmenu' and method 'hideDoctorSubmenu'");
        target.submittedToDoctorSubmenu = finder.castView(view, R.id.submitted_to_doctor_submenu, "field 'submittedToDoctorSubmenu'");
        // The listener captures target, so a click reaches the fragment instance bound here.
        // Debouncing drops further clicks until the main thread has handled the first, so a double
        // tap runs hideDoctorSubmenu once.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.hideDoctorSubmenu();
            }
          });
        view = finder.findRequiredView(source, R.id.approve_pharmacy_submenu, "field 'approvePharmacySubmenu' and method 'hideApprovePharmacySubmenu'");
        target.approvePharmacySubmenu = finder.castView(view, R.id.approve_pharmacy_submenu, "field 'approvePharmacySubmenu'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.hideApprovePharmacySubmenu();
            }
          });
        view = finder.findRequiredView(source, R.id.current_submenu, "field 'currentSubmenu' and method 'hideCurrentSubmenu'");
        target.currentSubmenu = finder.castView(view, R.id.current_submenu, "field 'currentSubmenu'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.hideCurrentSubmenu();
            }
          });
        // Tapping the collapsed button opens its submenu; together with the submenu's own listener
        // above, the two views toggle in place of each other.
        view = finder.findRequiredView(source, R.id.submitted_to_doctor_button, "field 'submittedToDoctorButton' and method 'showDoctorSubmenu'");
        target.submittedToDoctorButton = finder.castView(view, R.id.submitted_to_doctor_button, "field 'submittedToDoctorButton'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.showDoctorSubmenu();
            }
          });
        view = finder.findRequiredView(source, R.id.approve_pharmacy_button, "field 'approvePharmacyButton' and method 'showApprovePharmacySubmenu'");
        target.approvePharmacyButton = finder.castView(view, R.id.approve_pharmacy_button, "field 'approvePharmacyButton'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.showApprovePharmacySubmenu();
            }
          });
        view = finder.findRequiredView(source, R.id.current_button, "field 'currentButton' and method 'showCurrentSubmenu'");
        target.currentButton = finder.castView(view, R.id.current_button, "field 'currentButton'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.showCurrentSubmenu();
            }
          });
        // These three labels get a copy of the counters when a submenu opens.
        view = finder.findRequiredView(source, R.id.submitted_to_doctor_submenu_textview, "field 'submittedToDoctorSubmenuTextview'");
        target.submittedToDoctorSubmenuTextview = finder.castView(view, R.id.submitted_to_doctor_submenu_textview, "field 'submittedToDoctorSubmenuTextview'");
        view = finder.findRequiredView(source, R.id.approve_pharmacy_submenu_textview, "field 'approvePharmacySubmenuTextview'");
        target.approvePharmacySubmenuTextview = finder.castView(view, R.id.approve_pharmacy_submenu_textview, "field 'approvePharmacySubmenuTextview'");
        view = finder.findRequiredView(source, R.id.current_textview, "field 'currentTextView'");
        target.currentTextView = finder.castView(view, R.id.current_textview, "field 'currentTextView'");
        // The three list views are filled with adapters after each load; binding only stores them.
        view = finder.findRequiredView(source, R.id.submitted_to_doctor_listview, "field 'submittedToDoctorListview'");
        target.submittedToDoctorListview = finder.castView(view, R.id.submitted_to_doctor_listview, "field 'submittedToDoctorListview'");
        view = finder.findRequiredView(source, R.id.approve_pharmacy_listview, "field 'approvePharmacyListview'");
        target.approvePharmacyListview = finder.castView(view, R.id.approve_pharmacy_listview, "field 'approvePharmacyListview'");
        view = finder.findRequiredView(source, R.id.currentrx_listView, "field 'currentRxListview'");
        target.currentRxListview = finder.castView(view, R.id.currentrx_listView, "field 'currentRxListview'");
        view = finder.findRequiredView(source, R.id.refill_errorText_patient, "field 'mErrorTextView'");
        target.mErrorTextView = finder.castView(view, R.id.refill_errorText_patient, "field 'mErrorTextView'");
        view = finder.findRequiredView(source, R.id.refill_progressBar_patient, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.refill_progressBar_patient, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.refill_scrollview_patient, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.refill_scrollview_patient, "field 'mScrollView'");
        // onCreateView sets the refresh listener on this field right after binding, so it must be
        // set here first.
        view = finder.findRequiredView(source, R.id.refresher, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.refresher, "field 'mSwipeRefreshLayout'");
      }

  /**
   * Nulls each field set by inject; the click listeners attached there stay on the views and still
   * hold target.
   */
  @Override public void reset(T target) {
    target.mPatientTextView = null;
    target.submittedToDoctor = null;
    target.approvePharmacy = null;
    target.current = null;
    target.submittedToDoctorSubmenu = null;
    target.approvePharmacySubmenu = null;
    target.currentSubmenu = null;
    target.submittedToDoctorButton = null;
    target.approvePharmacyButton = null;
    target.currentButton = null;
    target.submittedToDoctorSubmenuTextview = null;
    target.approvePharmacySubmenuTextview = null;
    target.currentTextView = null;
    target.submittedToDoctorListview = null;
    target.approvePharmacyListview = null;
    target.currentRxListview = null;
    target.mErrorTextView = null;
    target.mProgressBar = null;
    target.mScrollView = null;
    target.mSwipeRefreshLayout = null;
  }
}
