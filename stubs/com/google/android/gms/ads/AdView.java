// Stand-in for Google's mobile ads SDK, which no registry here serves. Only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * A banner. It takes no room until its ad is loaded, then shows as a plain grey box of its size.
 */
public final class AdView extends View {

    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignored here; the SDK needs the ID to fetch an ad.
     */
    public void setAdUnitId(String adUnitId) {
        // Every ad unit is served alike.
    }

    /**
     * Loaded at once, without the SDK's network fetch.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(loaded ? Math.round(adSize.widthDp * density) : 0,
                loaded ? Math.round(adSize.heightDp * density) : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }
}
