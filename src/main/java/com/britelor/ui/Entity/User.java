/*
 * Holds one user as plain fields with a getter and setter each. LoginActivity looks users up by
 * facebookId. It inserts a user whose id is still 0 and otherwise updates the existing row. It
 * writes logged_user as the strings "true" and "false".
 */
package com.britelor.ui.Entity;

/**
 * Um usuário; o usuário logado tem logged_user = "true".
 */
public class User {
    /**
     * Reads 0 until the row is stored; LoginActivity uses 0 to choose insert over update.
     */
    private int id;
    private String name;
    private String gender;
    /**
     * Age, latitude and longitude are stored as strings, not numbers.
     */
    private String age;
    private String nationality;
    private String last_login;
    private String latitude;
    private String longitude;
    private String img_url;
    /**
     * Compared with "true" through equals, so any other value, null included, counts as not logged
     * in.
     */
    private String logged_user;
    /**
     * LoginActivity matches this against the Facebook profile id to find the row to update at
     * login.
     */
    private String facebookId;
    /**
     * Int sync flag, as in Carona.
     */
    private int isSync;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLogged_user() {
        return logged_user;
    }

    public void setLogged_user(String logged_user) {
        this.logged_user = logged_user;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}
