package com.obsatix.cdgdriver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView used in layouts under this class name (sv_layout_content). It scrolls like a plain
 * ScrollView; no caller asks more of it.
 */
public class InteractiveScrollView extends ScrollView {

	public InteractiveScrollView(Context context) {
		super(context);
	}

	public InteractiveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
