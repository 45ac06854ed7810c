/* Stand-in for App Invites' AppInviteReferral (a Google service): reads the deep link as the link stand-in resolves it. */
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class AppInviteReferral {
    public static String getDeepLink(Intent intent) {
        PendingDynamicLinkData data = FirebaseDynamicLinks.getInstance().getDynamicLink(intent).getResult();
        return data == null ? null : data.getLink().toString();
    }
}
