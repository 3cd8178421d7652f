/*
 * Fired by ContactOfPhoneModel after every 200 loaded contacts and once when a load finishes.
 */
package com.a8.interfaces;

public interface OnContactsUpdateListener {
    public void onContactsUpdate();
}
