/*
 * Connects a LoginActivity to its login screen. inject reads the email and password inputs, the
 * sign-in button, the forgot-password and resend-confirmation texts and the progress bar into the
 * activity's fields. It also hooks the sign-in, forgot-password, resend-confirmation and sign-up
 * views to their handler methods, and reset nulls the six fields again. Every lookup is required,
 * so inject throws if the layout lacks any of these ids.
 */
package com.dravitor.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_emailEditText, "field 'mEmailEditText'");
    target.mEmailEditText = finder.castView(view, R.id.login_emailEditText, "field 'mEmailEditText'");
    view = finder.findRequiredView(source, R.id.login_passwordEditText, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.login_passwordEditText, "field 'mPasswordEditText'");
    // The sign-in view is stored and also given a debouncing listener, so a tap that closely
    // follows another does not call onLoginClick a second time.
    view = finder.findRequiredView(source, R.id.login_signInButton, "field 'mSignInButton' and method 'onLoginClick'");
    target.mSignInButton = finder.castView(view, R.id.login_signInButton, "field 'mSignInButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_forgotPassword, "field 'mForgotPasswordTextView' and method 'onForgotPasswordClick'");
    target.mForgotPasswordTextView = finder.castView(view, R.id.login_forgotPassword, "field 'mForgotPasswordTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForgotPasswordClick();
      }
    });
    // Tapping the resend text calls onResendConfirmationDialog with no arguments; the tapped view
    // is not passed on.
    view = finder.findRequiredView(source, R.id.login_resend_confirmation_email, "field 'mResendConfirmationEmail' and method 'onResendConfirmationDialog'");
    target.mResendConfirmationEmail = finder.castView(view, R.id.login_resend_confirmation_email, "field 'mResendConfirmationEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onResendConfirmationDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.login_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.login_progressBar, "field 'mProgressBar'");
    // The sign-up button is bound only for its click and kept in no field.
    view = finder.findRequiredView(source, R.id.signUpButton, "method 'onSignUpButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignUpButtonClick();
      }
    });
  }

  /**
   * Nulls the six fields set in inject; the four click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.mEmailEditText = null;
    target.mPasswordEditText = null;
    target.mSignInButton = null;
    target.mForgotPasswordTextView = null;
    target.mResendConfirmationEmail = null;
    target.mProgressBar = null;
  }
}
