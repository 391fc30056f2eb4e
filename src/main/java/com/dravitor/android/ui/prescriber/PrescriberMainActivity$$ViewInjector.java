/*
 * Connects PrescriberMainActivity's menu and header views to its handler methods through
 * ButterKnife. inject stores one view, mLoadingDialog, on the activity, and attaches a debounced
 * click listener to fourteen views, each calling one activity method. reset clears only that one
 * field, because the other ids carry listeners but no fields. The activity must call inject after
 * its layout is set and before using mLoadingDialog.
 */
package com.dravitor.android.ui.prescriber;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PrescriberMainActivity$$ViewInjector<T extends com.dravitor.android.ui.prescriber.PrescriberMainActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required. A layout lacking any of these ids fails here with a message naming
   * the field or method.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_dialog, "field 'mLoadingDialog'");
    // The single stored view, cast to the field's declared type.
    target.mLoadingDialog = finder.castView(view, R.id.loading_dialog, "field 'mLoadingDialog'");
    view = finder.findRequiredView(source, R.id.menu_scriptTab, "method 'loadScriptFragment'");
    // Debounced so a rapid second tap is dropped until the first click has been processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.loadScriptFragment();
      }
    });
    // Unlike most handlers here, onLogoClick receives the clicked view.
    view = finder.findRequiredView(source, R.id.main_logo, "method 'onLogoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0) {
        target.onLogoClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.menu_messageTab, "method 'loadMessagesFragment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.loadMessagesFragment();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_patientsTab, "method 'loadPatientsFragment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.loadPatientsFragment();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_profile, "method 'loadProfileScreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.loadProfileScreen();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_refillsTab, "method 'loadRefillsFragment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.loadRefillsFragment();
      }
    });
    // Logout shares the same debouncing, so a double tap calls logoutClicked once per processed
    // click.
    view = finder.findRequiredView(source, R.id.menu_logout, "method 'logoutClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.logoutClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_approval_queue, "method 'approvalQueueClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.approvalQueueClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_review_queue, "method 'reviewQueueClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.reviewQueueClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_favorite_pharms, "method 'favoritePharmsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.favoritePharmsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_favorite_meds, "method 'favoriteMedsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.favoriteMedsClicked();
      }
    });
    // onFeedbackClick also receives the clicked view.
    view = finder.findRequiredView(source, R.id.menu_feedback, "method 'onFeedbackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0) {
        target.onFeedbackClick(p0);
      }
    });
    // The last two bindings use ids outside the menu_ group but are wired the same way.
    view = finder.findRequiredView(source, R.id.mainActivity_new_message, "method 'onNewMessageClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.onNewMessageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.mainActivity_scripts_text, "method 'onScriptsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
        target.onScriptsClicked();
      }
    });
  }

  /**
   * Clears mLoadingDialog only. The fourteen click listeners remain on their views.
   */
  @Override public void reset(T target) {
    target.mLoadingDialog = null;
  }
}
