/*
 * Renders a list of conversations as rows showing the date, the other party's name, the subject
 * and the latest message, with alternating background colours. Tapping a row hands that row's
 * Conversation to the host fragment through Callbacks. The fragment passed to the constructor must
 * implement Callbacks, or construction throws. Recycled rows are refilled completely on each
 * getView, including their click listener and colour, so they never keep another conversation's
 * data.
 */
package com.dravitor.android.ui.prescriber.message;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.List;

public class ConversationListAdapter extends BaseAdapter {


    /**
     * Host fragment, cast once in the constructor; every row's click listener reports through it.
     */
    Callbacks mCallbacks;
    private List<Conversation> mConversations;
    /**
     * Compared as a string with the initiator id's toString() and with the latest message's sender
     * id.
     */
    private String mMyUserId;


    public interface Callbacks {
        public void loadConversation(Conversation currentConversation);
    }

    /**
     * Keeps a reference to the given list rather than a copy.
     */
    public ConversationListAdapter(List<Conversation> conversations, String userId, Fragment fragmentClass) {
        mConversations = conversations;
        mMyUserId = userId;

        try {
            // A fragment that doesn't implement Callbacks is rethrown as a ClassCastException with
            // a message; a null fragment casts without error and leaves mCallbacks null.
            mCallbacks = (Callbacks) fragmentClass;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientMessageListAdapter.Callbacks");
        }
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return mConversations != null ? mConversations.size() : 0;
    }

    @Override
    public Conversation getItem(final int position) {
        // There is no null or range guard, so this relies on the list only asking for positions
        // below getCount().
        return mConversations.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Conversation currentConversation = getItem(position);

        TextView uiDate;
        TextView uiRecipientName;
        TextView uiRxName;
        TextView uiMessage;
        LinearLayout uiBackground;

        // Layout is not cached
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.conversation_item, parent, false);
        }

        uiBackground = (LinearLayout) convertView.findViewById(R.id.conversation_item_layout);
        // A new listener is set on each bind, replacing the one a recycled row carried, so a tap
        // opens the conversation now shown at this position.
        uiBackground.setOnClickListener(new OnListButtonClick(currentConversation));

        //Date
        TimeStampUtil timeStamp = new TimeStampUtil(currentConversation.getUpdated_at());
        String convertedDate = timeStamp.getTimeLocal();
        uiDate = ((TextView) convertView.findViewById(R.id.conversation_item_date));
        uiDate.setText(convertedDate);

        //Recipient
        uiRecipientName = ((TextView) convertView.findViewById(R.id.conversation_item_recipient_name));
        if (mMyUserId.equals(currentConversation.getInitiator().getId().toString())) {
            uiRecipientName.setText(currentConversation.getRecipient().getFullName());
        } else {
            uiRecipientName.setText(currentConversation.getInitiator().getFullName());
        }

        //Rx Name
        uiRxName = ((TextView) convertView.findViewById(R.id.conversation_item_rxname));
        uiRxName.setText(currentConversation.getSubject());

        //Message
        uiMessage = ((TextView) convertView.findViewById(R.id.conversation_item_message));
        // When the latest message was sent by me, its body gets a "You: " prefix; messages from
        // the other party show the bare body.
        if (mMyUserId.equals(currentConversation.getLatest_message().getSender_id())) {
            uiMessage.setText("You: " + currentConversation.getLatest_message().getBody());
        } else {
            uiMessage.setText(currentConversation.getLatest_message().getBody());
        }

        // Even positions are white and odd positions off-white (0 white, 1 off-white, 2 white).
        // The colour is set on every bind so recycled rows match their new position.
        if (position % 2 == 0) {
            uiBackground.setBackgroundResource(R.color.white);
        } else {
            uiBackground.setBackgroundResource(R.color.off_white);
        }

        return convertView;
    }

    /**
     * Captures the conversation at bind time, so the click does not depend on the row's current
     * position.
     */
    private class OnListButtonClick implements View.OnClickListener {
        private Conversation mConversation;

        public OnListButtonClick(Conversation conversation) {
            mConversation = conversation;
        }

        @Override
        public void onClick(View v) {
            mCallbacks.loadConversation(mConversation);
        }
    }
}
