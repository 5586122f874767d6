// Stand-in for the XListView library (me.maxwin.view.XListView): a ListView with a pull-to-refresh
// header and a load-more footer, written from this project's call sites.
package me.maxwin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavo.R;

/**
 * ListView with a header (row 0) that is pulled down to refresh and a footer that loads more when
 * clicked, pulled up, or reached by scrolling to the bottom.
 */
public class XListView extends ListView {

	/** Callbacks for the header (refresh) and the footer (load more). */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The activity that shows this list (set by the chat screen). */
	public Activity mActivity;

	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderWrap;
	private View mHeaderContainer;
	private TextView mHeaderHint, mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;

	private View mFooterView, mFooterContent, mFooterLine;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private boolean mEnablePullRefresh = true, mEnablePullLoad = false;
	private boolean mPullRefreshing = false, mPullLoading = false;
	private float mLastY = -1, mPullUp = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Header: the inflated layout sits in a wrapper; its height is the visible part of the header.
		mHeaderWrap = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderWrap, false);
		mHeaderWrap.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		View content = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHeight = content.getLayoutParams().height;
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(mHeaderWrap, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterLine = mFooterView.findViewById(R.id.footer_line);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
		setOnScrollListener(mScrollListener);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** Ends a refresh started by the header and folds the header away. */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	/** Ends a load started by the footer. */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterLoading(false);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void hideFooterLine() {
		mFooterLine.setVisibility(View.GONE);
	}

	public void ShowFooterLine() {
		mFooterLine.setVisibility(View.VISIBLE);
	}

	/**
	 * The header jumps straight to the given height. The XListView library instead scrolls it back
	 * with a Scroller, so stopRefresh and a short pull fold the header at once here rather than
	 * animating.
	 */
	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			boolean ready = height > mHeaderHeight;
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(loading ? "正在加载..." : "查看更多");
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean atBottom() {
		return getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				int base = getHeaderVisibleHeight();
				setHeaderHeight((int) (base + deltaY / PULL_RATIO));
				setSelection(0);
				return true;
			} else if (atBottom() && deltaY < 0) {
				// The upward drag is only summed here. The footer does not stretch while pulled,
				// unlike the XListView library, which raises the footer's bottom margin as it is
				// pulled up.
				mPullUp -= deltaY;
			}
			break;
		default: // ACTION_UP, ACTION_CANCEL
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
				}
			} else if (atBottom() && mPullUp > mHeaderHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** A user scroll that comes to rest on the last row asks for more. */
	private final OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && atBottom()) {
				startLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
}
