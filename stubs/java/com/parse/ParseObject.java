// Stand-in for the Parse SDK's ParseObject: a row of a named class kept in the in-memory store
// (see Parse). Saving merges into the stored row of the same objectId; pending increments are
// added to the stored value, so an unsaved object holding only an id and an increment works.
package com.parse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParseObject {

    final String className;
    String objectId;
    Date createdAt;
    final Map<String, Object> data = new HashMap<>();
    private final Set<String> changed = new HashSet<>();
    private final Map<String, Number> increments = new HashMap<>();

    public ParseObject(String className) {
        this.className = className;
    }

    static ParseObject create(String className) {
        return "_Installation".equals(className) ? new ParseInstallation() : new ParseObject(className);
    }

    public String getClassName() {
        return className;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        changed.add(key);
        increments.remove(key);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        data.put(key, add(data.get(key), amount));
        if (!changed.contains(key)) increments.put(key, add(increments.get(key), amount));
    }

    /** Stores this object at once (no thread); a new object gets an id and createdAt. */
    public void saveInBackground() {
        synchronized (Parse.class) {
            List<ParseObject> rows = Parse.table(className);
            ParseObject stored = null;
            for (ParseObject row : rows) {
                if (objectId != null && objectId.equals(row.objectId)) stored = row;
            }
            // An objectId that matches no stored row creates a row with that id, whereas the SDK's
            // server would answer object-not-found for such an update.
            if (stored == null) {
                stored = create(className);
                stored.objectId = objectId != null ? objectId : Parse.newId();
                stored.createdAt = new Date();
                rows.add(stored);
            }
            for (String key : changed) stored.data.put(key, copyValue(data.get(key)));
            for (Map.Entry<String, Number> e : increments.entrySet()) {
                stored.data.put(e.getKey(), add(stored.data.get(e.getKey()), e.getValue()));
            }
            changed.clear();
            increments.clear();
            copyFrom(stored);
        }
    }

    /** The value a query sees for key: objectId and createdAt are keys too. */
    Object value(String key) {
        if (key.equals("objectId")) return objectId;
        if (key.equals("createdAt")) return createdAt;
        return data.get(key);
    }

    void copyFrom(ParseObject other) {
        objectId = other.objectId;
        createdAt = other.createdAt;
        data.clear();
        for (Map.Entry<String, Object> e : other.data.entrySet()) data.put(e.getKey(), copyValue(e.getValue()));
    }

    private static Object copyValue(Object v) {
        return v instanceof List ? new ArrayList<Object>((List<?>) v) : v;
    }

    private static Number add(Object a, Number b) {
        Number x = a instanceof Number ? (Number) a : 0;
        if (x instanceof Double || x instanceof Float || b instanceof Double || b instanceof Float) {
            return x.doubleValue() + b.doubleValue();
        }
        long sum = x.longValue() + b.longValue();
        return sum == (int) sum ? (Number) (int) sum : (Number) sum;
    }

    @Override
    public String toString() {
        return className + "(" + objectId + ")" + data;
    }
}
