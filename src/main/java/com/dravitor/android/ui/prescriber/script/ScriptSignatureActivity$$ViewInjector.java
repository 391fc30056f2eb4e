/*
 * Binds the signature screen of a ScriptSignatureActivity: the drawing view goes into
 * mSignatureView, and the clear, save and cancel buttons are wired to the activity's handlers
 * through debounced click listeners. inject must run on a layout that holds all four ids, and
 * reset clears only the one field.
 */
package com.dravitor.android.ui.prescriber.script;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class ScriptSignatureActivity$$ViewInjector<T extends ScriptSignatureActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.signature_view, "field 'mSignatureView'");
    target.mSignatureView = finder.castView(view, R.id.signature_view, "field 'mSignatureView'");
    view = finder.findRequiredView(source, R.id.signature_clear_button, "method 'clearSignatureView'");
    // The three buttons share one debounce flag, so pressing save and then cancel in quick
    // succession runs only save.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clearSignatureView();
        }
      });
    view = finder.findRequiredView(source, R.id.signature_save_button, "method 'saveButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.saveButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.signature_cancel_button, "method 'cancelButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.cancelButtonClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.mSignatureView = null;
  }
}
