// Stand-in for the Parse SDK's ParseQuery: answers from the in-memory store (see Parse) with
// equality constraints (a list value matches if it contains the wanted value), one descending
// order and a limit. Results are copies; callbacks are posted to the main looper.
package com.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ParseQuery<T extends ParseObject> {

    private final String className;
    private final Map<String, Object> equal = new LinkedHashMap<>();
    private String descendingKey;
    /**
     * -1 means no limit here, whereas the SDK's server caps a query without a limit at 100
     * results.
     */
    private int limit = -1;

    public ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<T>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        equal.put(key, value);
        return this;
    }

    public ParseQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    public ParseQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getClassName() {
        return className;
    }

    /** The equality constraints, key to wanted value, in the order they were added. */
    public Map<String, Object> getConstraints() {
        return new LinkedHashMap<>(equal);
    }

    public void findInBackground(final FindCallback<T> callback) {
        final List<T> found = find(limit);
        // The error is always null because the in-memory store can't fail, unlike the SDK, whose
        // queries can fail with network or server errors.
        Parse.onMain(() -> callback.done(found, null));
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        List<T> found = find(1);
        final T first = found.isEmpty() ? null : found.get(0);
        final ParseException error = first == null
                ? new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query") : null;
        Parse.onMain(() -> callback.done(first, error));
    }

    @SuppressWarnings("unchecked")
    List<T> find(int max) {
        List<ParseObject> hits = new ArrayList<>();
        synchronized (Parse.class) {
            List<ParseObject> rows = Parse.table(className);
            // newest first, so rows with equal sort keys come out newest first
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (matches(rows.get(i))) hits.add(rows.get(i));
            }
            if (descendingKey != null) {
                hits.sort((a, b) -> compare(b.value(descendingKey), a.value(descendingKey)));
            } else {
                Collections.reverse(hits);
            }
            List<T> result = new ArrayList<>();
            for (ParseObject row : hits) {
                if (max >= 0 && result.size() >= max) break;
                ParseObject copy = ParseObject.create(className);
                copy.copyFrom(row);
                result.add((T) copy);
            }
            return result;
        }
    }

    private boolean matches(ParseObject row) {
        for (Map.Entry<String, Object> c : equal.entrySet()) {
            Object have = row.value(c.getKey());
            boolean ok = false;
            if (have instanceof List) {
                for (Object item : (List<?>) have) ok |= same(item, c.getValue());
            } else {
                ok = same(have, c.getValue());
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
