/*
 * Holds a place type's int id and its description text as plain fields, with a getter and setter
 * each.
 */
package com.britelor.ui.Entity;

/**
 * Um tipo de local.
 */
public class PlaceType {
    private int id;
    private String type_description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_description() {
        return type_description;
    }

    public void setType_description(String type_description) {
        this.type_description = type_description;
    }
}
