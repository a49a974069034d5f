// Stand-in for the Parse SDK's ParseInstallation: this device's row in the "_Installation" class,
// with deviceType "android" and the channels it subscribed to.
package com.parse;

import java.util.ArrayList;

public class ParseInstallation extends ParseObject {

    static ParseInstallation current;

    ParseInstallation() {
        super("_Installation");
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        // No installationId is set, unlike the SDK's current installation.
        if (current == null) {
            current = new ParseInstallation();
            current.put("deviceType", "android");
            current.put("channels", new ArrayList<Object>());
        }
        return current;
    }

    public static ParseQuery<ParseInstallation> getQuery() {
        return ParseQuery.getQuery("_Installation");
    }
}
