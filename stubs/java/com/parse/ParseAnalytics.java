// Stand-in for the Parse SDK's ParseAnalytics: app opens are not reported anywhere.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
    }
}
