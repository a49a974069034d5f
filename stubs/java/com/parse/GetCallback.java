// Stand-in for the Parse SDK's GetCallback: receives the first match of a query, or an error.
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
