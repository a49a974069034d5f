// Stand-in for the Parse SDK's ParseAnalytics: counts app opens instead of reporting them.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

    static int appOpened;

    public static void trackAppOpened(Intent intent) {
        appOpened++;
    }

    public static int getAppOpenedCount() {
        return appOpened;
    }
}
