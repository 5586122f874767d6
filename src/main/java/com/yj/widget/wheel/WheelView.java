/*
 * Wheel picker that draws adapter items in a vertical column with currentItem centered. The views
 * for currentItem plus or minus halfRange rows live in itemsLayout, a LinearLayout that is never
 * attached; onDraw measures and lays it out itself and draws it through a translated canvas. Touch
 * drags feed doScroll, which moves scrollingOffset and switches currentItem each time the offset
 * passes half a row. Flings, taps and the final snap all drive a Scroller stepped by the animation
 * runnable. startScrolling and finishScrolling bracket a scroll, and isScrollingPerformed keeps
 * that to one started and one finished report.
 */
package com.yj.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.yj.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列适配器的条目，当前项居中。
 * 可拖动、快速滑动、点击某一项滚到该项；当前项改变时通知 changing 监听，
 * 一次滚动的开始和结束（停稳）通知 scrolling 监听。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int DEF_ITEM_HEIGHT_DP = 40;
	private static final int SCROLL_DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/**
	 * 0 means not yet known; updateItemHeight fills it from the first real item or a 40dp default.
	 */
	private int itemHeight = 0;
	/** 内容相对“当前项居中”的偏移（px），正数表示内容下移（朝前一项） */
	private int scrollingOffset = 0;
	/** 一次滚动（拖动、惯性、回弹）是否在进行 */
	private boolean isScrollingPerformed = false;

	/** 测量、绘制可见条目用的容器，不挂在窗口上 */
	private final LinearLayout itemsLayout;
	/** itemsLayout 第一个子视图对应的（未取模的）下标 */
	private int firstItem;
	/**
	 * Forces the next buildItems to rebuild even if the visible range is unchanged; set when the
	 * adapter, visible count, cycle mode or size changes.
	 */
	private boolean itemsInvalid = true;
	/**
	 * Inner width itemsLayout was last laid out at; -1 forces onDraw to lay it out again after a
	 * measure.
	 */
	private int layoutWidth = -1;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Scroller scroller;
	private int lastScrollY;
	/**
	 * justifying marks the final snap to offset 0, and flinging marks an inertial scroll that
	 * stops when an end is hit.
	 */
	private boolean justifying;
	private boolean flinging;
	private VelocityTracker velocityTracker;
	private float downY, lastTouchY;
	private boolean isDragging;
	private final int touchSlop, minFlingVelocity, maxFlingVelocity;

	private final Paint linePaint;
	private final GradientDrawable topShadow, bottomShadow;

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int dy = y - lastScrollY;
			lastScrollY = y;
			if (dy != 0) {
				boolean blocked = doScroll(dy);
				// A fling pushed against a non-cyclic end stops at once instead of pressing on the
				// clamp.
				if (blocked && flinging) {
					scroller.forceFinished(true);
					more = false;
				}
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
				return;
			}
			flinging = false;
			// After a fling or item scroll leaves an offset, a second animation snaps to the row;
			// otherwise, or once the snap ends, leftover offset is zeroed and scrolling is
			// reported finished. Example: a fling ending at offset 12 animates by -12, then
			// finishes.
			if (!justifying && scrollingOffset != 0) {
				justify();
			} else {
				justifying = false;
				if (scrollingOffset != 0) {
					scrollingOffset = 0;
					invalidate();
				}
				finishScrolling();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#D0D0D0"));
		linePaint.setStrokeWidth(Math.max(1, context.getResources()
				.getDisplayMetrics().density));
		int[] shadow = new int[] { 0xF0FFFFFF, 0x88FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadow);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadow);
	}

	/**
	 * 设置适配器。同一个适配器数据变化后再设一次即可刷新；
	 * 当前项超出新的条目数时移到最后一项（并通知 changing 监听）。
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.viewAdapter = adapter;
		itemsLayout.removeAllViews();
		itemsInvalid = true;
		itemHeight = 0;
		int count = itemsCount();
		// A count of 0 leaves currentItem untouched, so an index set before the data arrives
		// survives until here.
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			notifyChangingListeners(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 可见条目数（wrap_content 时决定高度）
	 */
	public void setVisibleItems(int count) {
		if (count > 0) {
			visibleItems = count;
			itemsInvalid = true;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 是否首尾相接循环滚动
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		itemsInvalid = true;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接跳到 index（不做动画）。越界时：循环模式取模，否则忽略。
	 * 当前项改变时通知 changing 监听。
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			// 还没有数据：先记下，设置适配器时再校正
			if (index >= 0) {
				currentItem = index;
			}
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Example: count 10 in cyclic mode maps -1 to 9 and 12 to 2.
			index = mod(index, count);
		}
		// Any running animation is dropped and the offset zeroed so the jump lands centered; a
		// running scroll is reported finished.
		stopScrolling();
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * 第 index 项的视图：正在显示的取显示中的那一个，否则由适配器新建。
	 * 没有数据或（非循环时）越界返回 null。
	 */
	public View getItemView(int index) {
		int count = itemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = mod(index, count);
		}
		View best = null;
		int bestDistance = Integer.MAX_VALUE;
		if (!itemsInvalid) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				View child = itemsLayout.getChildAt(i);
				int raw = firstItem + i;
				// In cyclic mode one adapter index can appear more than once in the range, for
				// example count 3 across 9 rows; the copy nearest the current row wins.
				if (child instanceof Spacer || normalize(raw) != index) {
					continue;
				}
				int distance = Math.abs(raw - currentItem);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = child;
				}
			}
		}
		if (best != null) {
			return best;
		}
		return viewAdapter.getItem(index, null, itemsLayout);
	}

	// ---------------------------------------------------------------- 测量与绘制

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		buildItems();
		int hPadding = getPaddingLeft() + getPaddingRight();
		int itemsWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec
				.makeMeasureSpec(Math.max(0, widthSize - hPadding), MeasureSpec.AT_MOST);
		itemsLayout.measure(itemsWidthSpec,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		updateItemHeight();

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = Math.max(itemsLayout.getMeasuredWidth() + hPadding,
					getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = Math.max(itemHeight * visibleItems + getPaddingTop()
					+ getPaddingBottom(), getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		// The measure above may be narrower than the final width, so onDraw is made to re-measure
		// at the exact inner width.
		layoutWidth = -1;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// halfRange depends on the view height, so the row range has to be rebuilt.
		itemsInvalid = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (itemsCount() > 0) {
			boolean rebuilt = buildItems();
			int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
			// Only re-measures when the views changed or the width differs from the last layout,
			// so plain scroll redraws skip it.
			if (rebuilt || layoutWidth != innerWidth) {
				itemsLayout.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemsLayout.layout(0, 0, innerWidth, itemsLayout.getMeasuredHeight());
				layoutWidth = innerWidth;
			}
			// Places currentItem's row in the middle, shifted by the offset. Example: height 400,
			// rows 80, currentItem 5, firstItem 1: top = 200 - 40 - 320 = -160, so row 4 spans 160
			// to 240.
			int top = height / 2 - itemHeight / 2 - (currentItem - firstItem)
					* itemHeight + scrollingOffset;
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(),
					height - getPaddingBottom());
			canvas.translate(getPaddingLeft(), top);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		int h = itemHeight > 0 ? itemHeight : dp(DEF_ITEM_HEIGHT_DP);
		int centerTop = height / 2 - h / 2;
		int centerBottom = centerTop + h;
		topShadow.setBounds(0, 0, width, Math.max(0, centerTop));
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, Math.min(height, centerBottom), width, height);
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerBottom, width, centerBottom, linePaint);
	}

	/**
	 * 按当前项准备可见范围内的条目视图；范围没变时不重建。返回是否重建了。
	 */
	private boolean buildItems() {
		int count = itemsCount();
		if (count == 0) {
			if (itemsLayout.getChildCount() > 0) {
				itemsLayout.removeAllViews();
			}
			return false;
		}
		int half = halfRange();
		int first = currentItem - half;
		int last = currentItem + half;
		if (!itemsInvalid && first == firstItem
				&& itemsLayout.getChildCount() == last - first + 1) {
			return false;
		}
		List<View> recycled = new ArrayList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			if (!(child instanceof Spacer)) {
				recycled.add(child);
			}
		}
		itemsLayout.removeAllViews();
		for (int i = first; i <= last; i++) {
			int index = normalize(i);
			View view = null;
			if (index >= 0) {
				View cached = recycled.isEmpty() ? null : recycled.remove(0);
				view = viewAdapter.getItem(index, cached, itemsLayout);
			}
			// Null, or a view the adapter returned that is already in a parent, becomes a Spacer,
			// as do out-of-range rows in non-cyclic mode.
			if (view == null || view.getParent() != null) {
				view = new Spacer(getContext());
			}
			itemsLayout.addView(view);
		}
		// From here row i of itemsLayout is raw index firstItem + i, which getItemView and onDraw
		// rely on.
		firstItem = first;
		itemsInvalid = false;
		updateItemHeight();
		return true;
	}

	/**
	 * 条目高度取第一个真实条目的测量高度，取不到时用默认值；空位与它等高
	 */
	private void updateItemHeight() {
		int measured = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			if (child instanceof Spacer) {
				continue;
			}
			if (child.getMeasuredHeight() <= 0) {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			measured = child.getMeasuredHeight();
			if (measured > 0) {
				break;
			}
		}
		if (measured > 0) {
			itemHeight = measured;
		} else if (itemHeight <= 0) {
			itemHeight = dp(DEF_ITEM_HEIGHT_DP);
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			if (child instanceof Spacer) {
				child.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			}
		}
	}

	private int halfRange() {
		int rows = visibleItems;
		if (itemHeight > 0 && getHeight() > 0) {
			rows = Math.max(rows, getHeight() / itemHeight + 1);
		}
		// Example: 5 visible items, height 400, rows 80: rows = max(5, 6) = 6, half = 4, so 9 rows
		// are built, leaving spare rows at both ends for the part scrolled in.
		return rows / 2 + 1;
	}

	// ---------------------------------------------------------------- 触摸与滚动

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// From the first touch the parent may not intercept, so a vertical scroll
				// container cannot take the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Stops any animation without reporting finished; the scroll stays open until this
			// gesture ends in a snap or an item scroll.
			removeCallbacks(animation);
			scroller.forceFinished(true);
			flinging = false;
			justifying = false;
			downY = lastTouchY = event.getY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
				// Restarting from the current point keeps the slop distance from becoming a jump.
				lastTouchY = y;
				startScrolling();
			}
			if (isDragging) {
				int dy = (int) (y - lastTouchY);
				if (dy != 0) {
					doScroll(dy);
					lastTouchY += dy;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					fling(velocity);
				} else {
					justify();
				}
			} else {
				// 点击：滚到被点的那一项
				int items = itemHeight > 0 ? Math.round((event.getY() - getHeight() / 2f)
						/ itemHeight) : 0;
				if (items != 0) {
					scrollItems(items);
				} else {
					justify();
				}
			}
			releaseVelocityTracker();
			isDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isDragging || isScrollingPerformed) {
				justify();
			}
			releaseVelocityTracker();
			isDragging = false;
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 内容移动 dy（正数下移）。越过半个条目就换当前项。非循环时两端只能拉出一点，返回是否被挡住。
	 */
	private boolean doScroll(int dy) {
		int count = itemsCount();
		int h = itemHeight;
		if (count == 0 || h <= 0) {
			return true;
		}
		scrollingOffset += dy;
		// Example: rows 80, offset 0, dy +50: offset 50 rounds to one step, the previous item
		// becomes current and the offset is 50 - 80 = -30.
		int steps = Math.round((float) scrollingOffset / h);
		if (steps != 0) {
			int target = currentItem - steps;
			int moved = steps;
			if (isCyclic) {
				target = mod(target, count);
			} else {
				target = Math.max(0, Math.min(count - 1, target));
				// At an end the step is cut to what is possible, so the unused offset remains for
				// the clamp below.
				moved = currentItem - target;
			}
			scrollingOffset -= moved * h;
			if (target != currentItem) {
				int old = currentItem;
				currentItem = target;
				notifyChangingListeners(old, target);
			}
		}
		boolean blocked = false;
		if (!isCyclic) {
			// Non-cyclic ends stretch at most a third of a row: at item 0 with rows 80, an offset
			// of 50 is cut to 26 and reported blocked.
			int limit = h / 3;
			if (currentItem == 0 && scrollingOffset > limit) {
				scrollingOffset = limit;
				blocked = true;
			}
			if (currentItem == count - 1 && scrollingOffset < -limit) {
				scrollingOffset = -limit;
				blocked = true;
			}
		}
		invalidate();
		return blocked;
	}

	private void fling(int velocity) {
		startScrolling();
		flinging = true;
		justifying = false;
		lastScrollY = 0;
		scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2,
				Integer.MAX_VALUE / 2);
		removeCallbacks(animation);
		post(animation);
	}

	/**
	 * 从当前项往后（负数往前）滚 items 项
	 */
	private void scrollItems(int items) {
		int count = itemsCount();
		if (!isCyclic) {
			// Non-cyclic targets clamp to the ends, which may reduce the scroll to a plain snap.
			int target = Math.max(0, Math.min(count - 1, currentItem + items));
			items = target - currentItem;
		}
		if (items == 0) {
			justify();
			return;
		}
		startScrolling();
		justifying = false;
		flinging = false;
		// Also cancels the current offset. Example: 2 items, rows 80, offset 10: moves by -170,
		// which ends two items forward with offset 0.
		animateBy(-items * itemHeight - scrollingOffset);
	}

	/**
	 * 回弹到当前项正中，停稳后通知滚动结束
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			justifying = false;
			finishScrolling();
			return;
		}
		startScrolling();
		justifying = true;
		flinging = false;
		animateBy(-scrollingOffset);
	}

	private void animateBy(int dy) {
		lastScrollY = 0;
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, dy, SCROLL_DURATION);
		removeCallbacks(animation);
		post(animation);
	}

	/**
	 * 停止正在进行的滚动，偏移归零
	 */
	private void stopScrolling() {
		removeCallbacks(animation);
		scroller.forceFinished(true);
		flinging = false;
		justifying = false;
		scrollingOffset = 0;
		finishScrolling();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			// Iterates over a copy so a listener can add listeners during the callback.
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(
					scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(
					scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(
				changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScrolling();
		super.onDetachedFromWindow();
	}

	// ---------------------------------------------------------------- 工具

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 原始下标换成适配器下标；非循环越界返回 -1
	 */
	private int normalize(int raw) {
		int count = itemsCount();
		if (count == 0) {
			return -1;
		}
		if (raw >= 0 && raw < count) {
			return raw;
		}
		// Example with count 10: raw 12 gives 2 in cyclic mode; raw -2 gives 8 in cyclic mode and
		// -1 otherwise.
		return isCyclic ? mod(raw, count) : -1;
	}

	private static int mod(int value, int count) {
		int m = value % count;
		// Java's % keeps the sign, so -1 % 10 is -1 and 10 is added to get 9.
		return m < 0 ? m + count : m;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 非循环时两端的空位 */
	private static class Spacer extends View {
		/**
		 * Empty rows for raw indexes that have no item, keeping row positions in step with raw
		 * indexes.
		 */
		Spacer(Context context) {
			super(context);
		}
	}
}
