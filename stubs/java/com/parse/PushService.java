// Stand-in for the Parse SDK's PushService: subscribing adds the channel to the current
// installation (saved in the in-memory store); no pushes are ever received.
package com.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushService {

    /** No push ever arrives here, so there is nothing to open. */
    public static void setDefaultPushCallback(Context context, Class<?> activity) {
    }

    /**
     * The activity is ignored, whereas the SDK opens it when a push on the channel arrives.
     */
    @SuppressWarnings("unchecked")
    public static void subscribe(Context context, String channel, Class<?> activity) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        List<Object> channels = new ArrayList<>();
        Object old = installation.get("channels");
        if (old instanceof List) channels.addAll((List<Object>) old);
        if (!channels.contains(channel)) channels.add(channel);
        installation.put("channels", channels);
        installation.saveInBackground();
    }
}
