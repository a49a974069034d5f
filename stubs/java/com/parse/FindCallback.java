// Stand-in for the Parse SDK's FindCallback: receives all matches of a query, or an error.
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {
    void done(List<T> objects, ParseException e);
}
