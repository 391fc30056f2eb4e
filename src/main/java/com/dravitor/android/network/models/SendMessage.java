package com.dravitor.android.network.models;

/**
 * Request body that wraps a message under the message key. The conversation id stays null, and is
 * then left out, for a message to the office.
 */
public class SendMessage {

    private Message message;
    private String conversationId;

    public SendMessage(Message message) {
        this.message = message;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
