package com.dravitor.android.network.models;

/**
 * One message of a conversation. sender_id is text, so it is compared with the account ids as
 * strings.
 */
public class Message {

    private String body;
    private String sender_id;
    private String created_at;

    public Message() {
    }

    public Message(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getSender_id() {
        return sender_id;
    }

    /**
     * Server time as sent, for TimeStampUtil.
     */
    public String getCreated_at() {
        return created_at;
    }
}
