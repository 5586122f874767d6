// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical layout of loading header, refreshable view and loading footer, written from the callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a view of type T. When T sits at its start (or end) a drag down (or up) pulls out the
 * header (or footer); released beyond the threshold it shows "refreshing" and calls the
 * {@link OnRefreshListener2}, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends may be pulled. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Pull-down and pull-up callbacks. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final LoadingLayout mHeader, mFooter;
	private final int mThreshold, mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private LoadingLayout mPulling; // header or footer while dragging
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when T shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when T shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Sets the labels of both the header and the footer. */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeader.subLabel.setText(label);
				mFooter.subLabel.setText(label);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				mHeader.pullLabel = mFooter.pullLabel = pullLabel;
				if (!mRefreshing) {
					mHeader.label.setText(pullLabel);
					mFooter.label.setText(pullLabel);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mHeader.refreshingLabel = mFooter.refreshingLabel = refreshingLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				mHeader.releaseLabel = mFooter.releaseLabel = releaseLabel;
			}
		};
	}

	/** Ends the refresh: the header and footer fold away. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		mHeader.show(0);
		mFooter.show(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
				mPulling = mHeader;
			} else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
				mPulling = mFooter;
			}
			break;
		default:
			break;
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPulling == null || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mPulling.show((int) (Math.abs(ev.getY() - mDownY) / FRICTION));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LoadingLayout pulled = mPulling;
			if (pulled.getLayoutParams().height > mThreshold) {
				mRefreshing = true;
				pulled.showRefreshing(mThreshold);
				if (mListener != null) {
					if (pulled == mHeader) {
						mListener.onPullDownToRefresh(this);
					} else {
						mListener.onPullUpToRefresh(this);
					}
				}
			} else {
				pulled.show(0);
				mPulling = null;
			}
			return true;
		default:
			return true;
		}
	}

	/** The header or footer: a spinner, the state label and the "last updated" label. */
	private class LoadingLayout extends LinearLayout {
		final TextView label, subLabel;
		final ProgressBar progress;
		CharSequence pullLabel = "下拉刷新", refreshingLabel = "正在刷新", releaseLabel = "松开开始刷新";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context);
			progress.setVisibility(View.GONE);
			addView(progress, new LayoutParams(mThreshold / 2, mThreshold / 2));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			label = new TextView(context);
			label.setText(pullLabel);
			subLabel = new TextView(context);
			texts.addView(label);
			texts.addView(subLabel);
			addView(texts);
		}

		void show(int height) {
			setHeight(height);
			progress.setVisibility(View.GONE);
			label.setText(height > mThreshold ? releaseLabel : pullLabel);
		}

		void showRefreshing(int height) {
			setHeight(height);
			progress.setVisibility(View.VISIBLE);
			label.setText(refreshingLabel);
		}

		private void setHeight(int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}
	}
}
