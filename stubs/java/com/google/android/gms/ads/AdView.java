// Stand-in for the mobile-ads SDK's AdView: an empty view that records its unit id and the request
// it was asked to load; no ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdRequest loadedRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignored here; the SDK's AdView keeps the size for getAdSize.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        this.loadedRequest = request;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** The request passed to loadAd, or null if loadAd was never called. */
    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }
}
