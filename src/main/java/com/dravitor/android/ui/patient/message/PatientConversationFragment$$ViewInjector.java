/*
 * Binds the conversation screen's list, error text and progress bar from an inflated view into a
 * PatientConversationFragment. Each lookup uses findRequiredView, so a layout missing any of the
 * three ids fails while binding instead of leaving a null field.
 */
package com.dravitor.android.ui.patient.message;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class PatientConversationFragment$$ViewInjector<T extends PatientConversationFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.patient_conversation_list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.patient_conversation_list_view, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.patient_conversation_error_loading, "field 'mErrorText'");
        target.mErrorText = finder.castView(view, R.id.patient_conversation_error_loading, "field 'mErrorText'");
        view = finder.findRequiredView(source, R.id.patient_conversation_progressbar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.patient_conversation_progressbar, "field 'mProgressBar'");
    }

    /**
     * Clears the same three fields that inject set, so fragment code that touches them before the
     * next inject gets a NullPointerException.
     */
    @Override public void reset(T target) {
        target.mListView = null;
        target.mErrorText = null;
        target.mProgressBar = null;
    }
}
