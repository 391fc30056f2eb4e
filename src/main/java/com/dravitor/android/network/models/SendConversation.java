package com.dravitor.android.network.models;

/**
 * Request body that wraps a new conversation under the conversation key.
 */
public class SendConversation {

    private Conversation conversation;

    public SendConversation(Conversation conversation) {
        this.conversation = conversation;
    }
}
