/*
 * Connects a CameraActivity to the views of its layout. inject looks up each id under source
 * through the Finder and casts the view into the matching field on target. For the capture, save,
 * continue, cancel and no-back-camera views it also installs a click listener that calls the
 * matching activity method, and reset later sets the same fields back to null. Every lookup is
 * required, so inject fails on the first id missing from the layout, naming the field or method in
 * the message, and it must run once the layout is in place.
 */
package com.dravitor.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class CameraActivity$$ViewInjector<T extends CameraActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_preview, "field 'cameraPreview'");
    target.cameraPreview = finder.castView(view, R.id.camera_preview, "field 'cameraPreview'");
    view = finder.findRequiredView(source, R.id.camera_layout_image_animation, "field 'mAnimationLayout'");
    target.mAnimationLayout = finder.castView(view, R.id.camera_layout_image_animation, "field 'mAnimationLayout'");
    view = finder.findRequiredView(source, R.id.camera_layout_image, "field 'mDialog'");
    target.mDialog = finder.castView(view, R.id.camera_layout_image, "field 'mDialog'");
    // One view backs both a field and a handler, so the lookup text names both, and the same view
    // then gets the listener.
    view = finder.findRequiredView(source, R.id.camera_take_photo, "field 'mButton' and method 'takePicture'");
    target.mButton = finder.castView(view, R.id.camera_take_photo, "field 'mButton'");
    // The debouncing listener drops a tap that closely follows another, so a quick double tap
    // reaches takePicture once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = finder.findRequiredView(source, R.id.camera_no_back_camera, "field 'mNoCameraDialog'");
    target.mNoCameraDialog = finder.castView(view, R.id.camera_no_back_camera, "field 'mNoCameraDialog'");
    view = finder.findRequiredView(source, R.id.camera_save, "field 'saveButton' and method 'saveClicked'");
    target.saveButton = finder.castView(view, R.id.camera_save, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.camera_continue_button, "field 'continueButton' and method 'onContinueClicked'");
    target.continueButton = finder.castView(view, R.id.camera_continue_button, "field 'continueButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContinueClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.camera_cancel, "field 'cancelButton' and method 'cancelClicked'");
    target.cancelButton = finder.castView(view, R.id.camera_cancel, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelClicked();
      }
    });
    // This view is looked up only to hang the handler on it; no field holds it, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.camera_no_back_camera_button, "method 'noBackCamerGoBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.noBackCamerGoBack();
      }
    });
  }

  /**
   * Clears the eight fields that inject set, dropping the view references; the listeners installed
   * by inject stay on the views.
   */
  @Override public void reset(T target) {
    target.cameraPreview = null;
    target.mAnimationLayout = null;
    target.mDialog = null;
    target.mButton = null;
    target.mNoCameraDialog = null;
    target.saveButton = null;
    target.continueButton = null;
    target.cancelButton = null;
  }
}
