/*
 * Binds the list, progress bar and error text views from the conversation fragment's layout to its
 * public fields, and clears them again. The fragment's ButterKnife.inject call runs inject, and
 * reset sets the same fields to null.
 */
package com.dravitor.android.ui.prescriber.message;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;

@SuppressWarnings("all")
public class PrescriberConversationFragment$$ViewInjector<T extends com.dravitor.android.ui.prescriber.message.PrescriberConversationFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up as required and cast to its field's type; the quoted field name is used
   * in the failure message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.doctor_conversation_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.doctor_conversation_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.doctor_conversation_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.doctor_conversation_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.doctor_conversation_error_loading, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.doctor_conversation_error_loading, "field 'mErrorText'");
  }

  /**
   * Dropping these references stops the fragment from holding its destroyed views.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mProgressBar = null;
    target.mErrorText = null;
  }
}
