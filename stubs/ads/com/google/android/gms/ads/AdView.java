// Stand-in for Google's ads SDK (com.google.android.gms.ads.AdView), which no registry here serves.
// It is a plain empty view: it loads nothing, shows nothing and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd(AdRequest request) {
    }
}
