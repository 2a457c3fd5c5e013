/*
 * Carries one chat message as plain fields. The empty constructor and the setters let an object
 * mapper such as Firebase's fill it field by field. The six-argument constructor sets every field
 * at once, in declared order.
 */
package com.britelor.ui.Entity;

/**
 * Uma mensagem de conversa como o Firebase a guarda. usersIdentifier, os dois ids do Facebook em
 * ordem, é o mesmo nos dois sentidos e filtra as mensagens do par.
 */
public class ChatMessage {
    private String name;
    private String text;
    private String fromFacebookId;
    private String toFacebookId;
    private String imgURL;
    /**
     * Not derived here; every caller must build it the same way for the pair or queries on it miss
     * messages.
     */
    private String usersIdentifier;

    /**
     * Object mappers such as Firebase's need a no-argument constructor to create the instance
     * before setting fields; removing it stops messages from being read back.
     */
    public ChatMessage() {
    }

    /**
     * Argument order matches field order; from and to are both plain strings, so swapping them
     * compiles but reverses the message.
     */
    public ChatMessage(String name, String text, String fromFacebookId, String toFacebookId, String imgURL, String usersIdentifier) {
        this.name = name;
        this.text = text;
        this.fromFacebookId = fromFacebookId;
        this.toFacebookId = toFacebookId;
        this.imgURL = imgURL;
        this.usersIdentifier = usersIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFromFacebookId() {
        return fromFacebookId;
    }

    public void setFromFacebookId(String fromFacebookId) {
        this.fromFacebookId = fromFacebookId;
    }

    public String getToFacebookId() {
        return toFacebookId;
    }

    public void setToFacebookId(String toFacebookId) {
        this.toFacebookId = toFacebookId;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getUsersIdentifier() {
        return usersIdentifier;
    }

    public void setUsersIdentifier(String usersIdentifier) {
        this.usersIdentifier = usersIdentifier;
    }
}
