/*
 * Binds the fragment's web view and send-another button from an inflated view, and later releases
 * them. inject looks up each required id in the source view, casts it into the target's public
 * field and wires a debounced click on the button to onSendAnotherClicked; reset clears both
 * fields.
 */
package com.dravitor.android.ui.prescriber.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PrescriberWebViewFragment$$ViewInjector<T extends PrescriberWebViewFragment> implements ButterKnife.Injector<T> {

    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.doctor_web_view, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.doctor_web_view, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.doctor_web_view_send_another, "field 'mSendAnotherButton' and method 'onSendAnotherClicked'");
        target.mSendAnotherButton = finder.castView(view, R.id.doctor_web_view_send_another, "field 'mSendAnotherButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onSendAnotherClicked();
            }
        });
    }

    /**
     * Called through ButterKnife.reset from the fragment's onDestroyView, so the fields no longer
     * hold the destroyed views.
     */
    @Override public void reset(T target) {
        target.mWebView = null;
        target.mSendAnotherButton = null;
    }
}
