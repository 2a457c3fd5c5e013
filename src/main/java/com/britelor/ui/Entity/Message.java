/*
 * Holds one stored message: int row id, sender and recipient, text and the sender's display name.
 * Each is a plain field with a getter and setter, and nothing is checked.
 */
package com.britelor.ui.Entity;

/**
 * Uma mensagem guardada no aparelho.
 */
public class Message {
    private int id;
    /**
     * from and to are strings; the sender's display name is kept apart in fromName.
     */
    private String from;
    private String to;
    private String text;
    private String fromName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
}
