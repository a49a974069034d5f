// Stand-in for the Parse SDK's ParsePush: nothing is delivered; each send is recorded (message and
// the installation query's equality constraints) in a process-wide list that tests can read.
package com.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParsePush {

    static final List<ParsePush> sent = new ArrayList<>();

    private ParseQuery<ParseInstallation> query;
    private String message;
    private Map<String, Object> constraints = new LinkedHashMap<>();

    public void setQuery(ParseQuery<ParseInstallation> query) {
        this.query = query;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void sendInBackground() {
        constraints = query != null ? query.getConstraints() : new LinkedHashMap<String, Object>();
        synchronized (sent) {
            sent.add(this);
        }
    }

    public String getMessage() {
        return message;
    }

    /** The query's equality constraints as they were when sent, e.g. channels, deviceType. */
    public Map<String, Object> getConstraints() {
        return constraints;
    }

    /** Every push sent since the last Parse.initialize / Parse.reset, oldest first. */
    public static List<ParsePush> getSentPushes() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    @Override
    public String toString() {
        return "ParsePush(" + message + ", " + constraints + ")";
    }
}
