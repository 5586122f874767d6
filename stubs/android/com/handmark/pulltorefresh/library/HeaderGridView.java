// Stand-in for the HeaderGridView of the project's Android-PullToRefresh build
// (com.handmark.pulltorefresh.library.HeaderGridView): the grid that PullToRefreshGridView wraps.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The refreshable grid of {@link PullToRefreshGridView}; callers only name it as a type. */
public class HeaderGridView extends GridView {

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
