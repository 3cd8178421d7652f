/*
 * Static helper tied to an activity's lifecycle that reloads phone contacts after the activity
 * returns from a pause. onCreate clears the pause flag and onPause sets it. onResume acts only
 * when that flag is set: if the phone contact model is empty, it starts ContactsService and asks
 * the ContactView to show all contacts. The flag is reset on every onResume, so the check runs at
 * most once per pause.
 */
package com.a8.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.a8.service.ContactsService;
import com.a8.view.ContactView;

public class AgainGetContactModel {

    private static boolean isPause;

    public static void onCreate() {
        isPause = false;
    }

    /**
     * contactView only gates the reload by being non-null; ContactView is the object that gets
     * refreshed.
     */
    public static void onResume(Activity context, View contactView, ContactView ContactView) {
        if ( isPause ) {
            if ( needGetContact( contactView ) ) {
                getContact( context );
                // The list is shown right after the service is started, so it may still be empty
                // at this point.
                showAllContact( ContactView );
            }
        }
        isPause = false;
    }

    public static void onPause() {
        isPause = true;
    }

    private static boolean needGetContact(View contactView) {
        boolean need = false;
        if ( contactView == null ) {
            need = false;
        } else {
            ContactOfPhoneModel pModel = (ContactOfPhoneModel) ContactModel.getInstance().getContactModel(
                    ContactModel.Model_TYPE.PHONE_MODEL );
            if ( pModel != null ) {
                if ( pModel.Count() == 0 ) {
                    need = true;
                }
            }
        }
        return need;
    }

    private static void getContact(Activity context) {
        if ( context != null && !context.isFinishing() ) {
            Intent myIntent = new Intent( context, ContactsService.class );
            context.startService( myIntent );
        }
    }

    private static void showAllContact(ContactView ContactView) {
        if ( ContactView != null ) {
            ContactView.showAllContact();
        }
    }
}
