/*
 * Holds one chat contact's int row id, name, picture address and Facebook id as plain fields with
 * a getter and setter each; nothing is checked.
 */
package com.britelor.ui.Entity;

/**
 * Um contato de conversa.
 */
public class Contact {
    private int id;
    private String name;
    /**
     * The underscore name carries into getImg_url and setImg_url, as in User.
     */
    private String img_url;
    private String facebookId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
