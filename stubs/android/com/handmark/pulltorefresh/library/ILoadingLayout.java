// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library.ILoadingLayout):
// the labels of the pull header/footer, as set by this project's callers.
package com.handmark.pulltorefresh.library;

/** Labels shown by the loading header and footer of a {@link PullToRefreshBase}. */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
