/*
 * Stand-in for Firebase Dynamic Links (its shortening and resolving need Google's servers): builds
 * long links from their parameters, shortens them into a local table and resolves a short or long
 * link in an Intent's data back to its deep link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
    /** The local table of the links shortened in this process: short link to long link. */
    static final Map<String, String> shortLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The deep link of the Intent's short or long link; null data when the Intent carries none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return Tasks.forResult(null);
        String longLink = shortLinks.containsKey(data.toString()) ? shortLinks.get(data.toString()) : data.toString();
        String deepLink = Uri.parse(longLink).getQueryParameter("link");
        return Tasks.forResult(deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink)));
    }
}
