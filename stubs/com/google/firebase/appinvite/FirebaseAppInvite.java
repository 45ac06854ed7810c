/* Stand-in for Firebase App Invites (a Google service): an invitation is present when a link resolved. */
package com.google.firebase.appinvite;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class FirebaseAppInvite {
    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData data) {
        return data == null ? null : new FirebaseAppInvite();
    }
}
