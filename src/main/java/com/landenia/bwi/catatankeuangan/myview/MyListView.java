/*
 * A ListView that measures its height against an AT_MOST spec of the largest possible size instead
 * of the parent's constraint, so it sizes itself to all its rows.
 */
package com.landenia.bwi.catatankeuangan.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // largest size a measure spec can hold, so the list shows all rows
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Width passes through unchanged; the shift by two keeps the size clear of the two mode
        // bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
