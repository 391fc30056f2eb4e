/*
 * Binds five views of the conversation-list screen into a PatientMessageFragment and connects its
 * cancel and refresh buttons to onCancelClick and onRefreshClick. Every lookup uses
 * findRequiredView, so a layout without any one of the seven ids fails while binding. reset clears
 * only the five fields; the click listeners stay attached to the views themselves.
 */
package com.dravitor.android.ui.patient.message;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PatientMessageFragment$$ViewInjector<T extends PatientMessageFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.patient_message_progress_bar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.patient_message_progress_bar, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.patient_messages_conversation_list, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.patient_messages_conversation_list, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.patient_message_error_loading, "field 'errorLoading'");
        target.errorLoading = finder.castView(view, R.id.patient_message_error_loading, "field 'errorLoading'");
        view = finder.findRequiredView(source, R.id.patient_message_error_no_conversations, "field 'noConversationsTextView'");
        target.noConversationsTextView = finder.castView(view, R.id.patient_message_error_no_conversations, "field 'noConversationsTextView'");
        view = finder.findRequiredView(source, R.id.patient_message_edit_text, "field 'mPatientMessageEditText'");
        target.mPatientMessageEditText = finder.castView(view, R.id.patient_message_edit_text, "field 'mPatientMessageEditText'");
        view = finder.findRequiredView(source, R.id.patient_message_cancel, "method 'onCancelClick'");
        // ButterKnife's debouncing listener ignores any further clicks until the main thread runs
        // its posted re-enable, so quick repeated taps do not each call onCancelClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        // Uses the same debouncing as cancel, so a burst of taps on refresh runs onRefreshClick
        // once.
        view = finder.findRequiredView(source, R.id.patient_message_refresh, "method 'onRefreshClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRefreshClick();
            }
        });
    }

    /**
     * Only the view fields are nulled. The two listeners still hold target through the captured
     * final parameter for as long as their views exist.
     */
    @Override public void reset(T target) {
        target.mProgressBar = null;
        target.mListView = null;
        target.errorLoading = null;
        target.noConversationsTextView = null;
        target.mPatientMessageEditText = null;
    }
}
