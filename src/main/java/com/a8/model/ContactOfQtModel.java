/*
 * An empty list for Qt contacts; only its log tag differs from BaseModel.
 */
package com.a8.model;

public class ContactOfQtModel extends BaseModel {
    public ContactOfQtModel() {
        tag = "ContactOfQtModel";
    }
}
