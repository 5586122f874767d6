// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshGridView),
// in the project's variant that wraps a HeaderGridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A {@link HeaderGridView} that can be pulled down to refresh and up to load more. */
public class PullToRefreshGridView extends PullToRefreshBase<HeaderGridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		// The grid takes the GridView attributes of the layout tag (numColumns, spacing...), but
		// not its id, background or padding, which stay on this outer view.
		HeaderGridView grid = new HeaderGridView(context, attrs);
		grid.setId(View.NO_ID);
		grid.setBackground(null);
		grid.setPadding(0, 0, 0, 0);
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		HeaderGridView grid = getRefreshableView();
		if (grid.getCount() == 0 || grid.getChildCount() == 0) {
			return true;
		}
		return grid.getFirstVisiblePosition() == 0
				&& grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		HeaderGridView grid = getRefreshableView();
		if (grid.getCount() == 0 || grid.getChildCount() == 0) {
			return true;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == grid.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
