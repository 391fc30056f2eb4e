package com.dravitor.android.network.models;

import java.util.List;

/**
 * A conversation between two accounts. The snake_case fields carry the server's key names as they
 * are; recipient_id, recipient_type and message_attributes are only sent when one is started.
 */
public class Conversation {

    private String id;
    private String subject;
    private String recipient_id;
    private String recipient_type;
    private List<Message> message_attributes;
    private Recipient initiator;
    private Recipient recipient;
    private List<Message> messages;
    private Message latest_message;
    private String updated_at;

    public Conversation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRecipient_id(String recipient_id) {
        this.recipient_id = recipient_id;
    }

    /**
     * "doctor" or "patient".
     */
    public void setRecipient_type(String recipient_type) {
        this.recipient_type = recipient_type;
    }

    public void setMessage_attributes(List<Message> message_attributes) {
        this.message_attributes = message_attributes;
    }

    public Recipient getInitiator() {
        return initiator;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public Message getLatest_message() {
        return latest_message;
    }

    /**
     * Server time as sent, for TimeStampUtil.
     */
    public String getUpdated_at() {
        return updated_at;
    }
}
