// Stand-in for the Parse SDK's Parse entry point: instead of talking to a push/data service it
// keeps every object in an in-memory store (per class name, shared in the process) loaded from a
// small JSON file. Path: system property "parse.data", else stubs/sample/parse.json.
package com.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parse {

    public static final int LOG_LEVEL_VERBOSE = 2;

    static final Map<String, List<ParseObject>> store = new HashMap<>();
    private static int nextId;
    private static boolean loaded;

    /**
     * Both keys are ignored and nothing is contacted, unlike the SDK, which uses them to reach its
     * server. Every call here also wipes and reloads all data.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        reset();
    }

    /** The stand-in writes no log. */
    public static void setLogLevel(int level) {
    }

    /** Test hook: empties the store, reloads the data file, forgets pushes and the installation. */
    public static synchronized void reset() {
        store.clear();
        ParsePush.sent.clear();
        ParseInstallation.current = null;
        loaded = true;
        String path = System.getProperty("parse.data", "stubs/sample/parse.json");
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            Iterator<String> classes = root.keys();
            while (classes.hasNext()) {
                String className = classes.next();
                JSONArray rows = root.getJSONArray(className);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ParseObject obj = ParseObject.create(className);
                    Iterator<String> keys = row.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = row.get(key);
                        if (key.equals("objectId")) obj.objectId = (String) value;
                        else if (key.equals("createdAt")) obj.createdAt = Date.from(Instant.parse((String) value));
                        else if (value != JSONObject.NULL) obj.data.put(key, plain(value));
                    }
                    // Missing ids become obj1, obj2 and so on from one process-wide counter,
                    // unlike the random ids the SDK's server assigns.
                    if (obj.objectId == null) obj.objectId = newId();
                    if (obj.createdAt == null) obj.createdAt = new Date();
                    table(className).add(obj);
                }
            }
        } catch (Exception e) {
            System.err.println("Parse stand-in: no data loaded from " + path + ": " + e);
        }
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(plain(array.get(i)));
            return list;
        }
        return value;
    }

    static synchronized List<ParseObject> table(String className) {
        if (!loaded) reset();
        List<ParseObject> rows = store.get(className);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(className, rows);
        }
        return rows;
    }

    static synchronized String newId() {
        return "obj" + (++nextId);
    }

    /** Delivers a callback on the main thread, as the real SDK does. */
    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
