/*
 * Shows the messages of one conversation as chat rows, choosing a received or a sent layout by
 * comparing each message's sender id with the current user's id. The names shown come from the
 * initiator and recipient ids and names given to the constructor, not from the messages. The host
 * fragment must implement the empty Callbacks interface, or construction throws.
 */
package com.dravitor.android.ui.prescriber.message;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Message;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Host fragment cast in the constructor; nothing in this class calls it.
     */
    Callbacks mCallbacks;
    private List<Message> mMessages;
    private String mInitiatorName;
    private String mInitiatorId;
    private String mRecipientName;
    private String mRecipientId;
    /**
     * Current user's id as a string; a message whose sender id equals it uses the sent layout.
     */
    private String mMyUserId;

    /**
     * Declares no methods; implementing it only marks the fragment as a valid host.
     */
    public interface Callbacks {
    }

    /**
     * All ids arrive as strings, so sender matching is exact string equality; for example "12" and
     * "012" do not match.
     */
    public MessageListAdapter(List<Message> messages, String initiatorId, String initiatorName, String recipientId, String recipientName, String myUserId, Fragment fragmentClass) {
        mMessages = messages;
        mInitiatorId = initiatorId;
        mInitiatorName = initiatorName;
        mRecipientId = recipientId;
        mRecipientName = recipientName;
        mMyUserId = myUserId;

        try {
            // A non-implementing fragment is rethrown as a ClassCastException with a message.
            mCallbacks = (Callbacks) fragmentClass;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement DoctorMessageListAdapter.Callbacks");
        }
    }

    @Override
    public int getCount() {
        // Unlike the conversation adapter, this does not guard against a null list.
        return mMessages.size();
    }

    @Override
    public Message getItem(final int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // getItem has no range check, so the position must be below getCount().
        final Message currentMessage = getItem(position);

        // Each row is inflated and filled for its own message: a recycled row may hold the other
        // layout and another message.
        if (!currentMessage.getSender_id().equals(mMyUserId)) {
            // Received branch: a sender equal to mRecipientId is labelled with the recipient name,
            // and any other sender with the initiator name. For example, with recipientId "5", a
            // message from "5" shows the recipient's name.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.recieved_message_item, parent, false);

            //Date
            TimeStampUtil timeStamp = new TimeStampUtil(currentMessage.getCreated_at());
            // The message's created time, converted by TimeStampUtil, fills the date field.
            String convertedDate = timeStamp.getTimeLocal();
            ((TextView) convertView.findViewById(R.id.received_message_item_date)).setText(convertedDate);

            //Recipient
            if (currentMessage.getSender_id().equals(mRecipientId)) {
                ((TextView) convertView.findViewById(R.id.received_message_item_name)).setText(mRecipientName);
            } else {
                ((TextView) convertView.findViewById(R.id.received_message_item_name)).setText(mInitiatorName);
            }

            //Text
            ((TextView) convertView.findViewById(R.id.received_message_item_body)).setText(currentMessage.getBody());
        } else {
            // Sent branch: the sender is me, so the label is the recipient name when my id equals
            // mRecipientId, and the initiator name otherwise.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.sent_message_item, parent, false);

            //Date
            TimeStampUtil timeStamp = new TimeStampUtil(currentMessage.getCreated_at());
            String convertedDate = timeStamp.getTimeLocal();
            ((TextView) convertView.findViewById(R.id.sent_message_item_date)).setText(convertedDate);

            //Recipient
            if (currentMessage.getSender_id().equals(mRecipientId)) {
                ((TextView) convertView.findViewById(R.id.sent_message_item_name)).setText(mRecipientName);
            } else {
                ((TextView) convertView.findViewById(R.id.sent_message_item_name)).setText(mInitiatorName);
            }

            //Text
            ((TextView) convertView.findViewById(R.id.sent_message_item_body)).setText(currentMessage.getBody());
        }
        // Always a newly inflated view, never the convertView passed in.
        return convertView;
    }
}
