/*
 * Draws a 1dp light-gray rule with an upward arrow over one of num equal slots, leaving a gap in
 * the rule under the arrow. When showState is -1, only a full-width rule is drawn. The children
 * are rebuilt after construction and on each setShowState; setNum alone does not redraw.
 */
package com.yj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvavo.R;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;

/**
 * 指示线
 */
public class PositionLine extends RelativeLayout {
	/**
	 * num is the number of slots; a showState of -1 means no slot is marked.
	 */
	private int num = 4;
	private int showState = -1;
	/**
	 * The arrow is 13x8 dp; these initializers run after the super constructor, so getContext is
	 * available.
	 */
	int positionIvWidth = UnitCaseChangeUtil
			.dip2px(getContext(), 13);
	int positionIvHeight = UnitCaseChangeUtil
			.dip2px(getContext(), 8);

	public PositionLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Posted so the first build runs after construction completes.
		post(new Runnable() {
			@Override
			public void run() {
				layoutBackGround();
			}
		});
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getShowState() {
		return showState;
	}

	public void setShowState(int showState) {
		this.showState = showState;
		layoutBackGround();
	}

	public PositionLine(Context context) {
		this(context, null);
	}

	public PositionLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each call removes every child and rebuilds from the current num and showState.
	 */
	public void layoutBackGround() {
		if (showState == -1) {
			this.removeAllViews();
			View v2 = new View(getContext());
			RelativeLayout.LayoutParams vp2 = new RelativeLayout.LayoutParams(
					-1, UnitCaseChangeUtil.dip2px(getContext(),
							1));
			v2.setLayoutParams(vp2);
			v2.setBackgroundColor(Color.LTGRAY);
			addView(v2);
		} else {
			this.removeAllViews();
			// Centers the arrow in slot showState, with each slot being num half-slots wide times
			// two. Example: width 1080, no padding and num 4 give half-slots of 135; slot 1 is
			// centred at 405, so left is 405 minus half the arrow width.
			int left = ((WindowUtil.getPhoneWidth(this
					.getContext()) - getPaddingRight() - getPaddingLeft()) / (num * 2))
					* (showState * 2 + 1) - positionIvWidth / 2 + getPaddingLeft();
			int right = left + positionIvWidth;
			ImageView positionIv = getPositionIv(left);
			this.addView(positionIv);

			// The left segment spans 0 to left; its top margin puts the line along the arrow's
			// bottom edge.
			View v2 = new View(getContext());
			RelativeLayout.LayoutParams vp2 = new RelativeLayout.LayoutParams(
					left, UnitCaseChangeUtil.dip2px(getContext(), 1));
			vp2.setMargins(0, positionIvHeight - UnitCaseChangeUtil.dip2px(getContext(), 1), 
					0, 0);
			v2.setLayoutParams(vp2);
			v2.setBackgroundColor(Color.LTGRAY);
			addView(v2);

			// The right segment runs from the arrow's right edge to the screen width.
			View v3 = new View(getContext());
			RelativeLayout.LayoutParams vp3 = new RelativeLayout.LayoutParams(
					WindowUtil.getPhoneWidth(this.getContext())
							- right, UnitCaseChangeUtil.dip2px(getContext(), 1));
			vp3.setMargins(right, positionIvHeight - UnitCaseChangeUtil.dip2px(getContext(), 1), 
					0, 0);
			v3.setLayoutParams(vp3);
			v3.setBackgroundColor(Color.LTGRAY);
			this.addView(v3);
		}

	}

	private ImageView getPositionIv(int left) {
		ImageView iv = new ImageView(getContext());
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				positionIvWidth, positionIvHeight);
		p.setMargins(left, 0, 0, 0);
		iv.setLayoutParams(p);
		iv.setImageResource(R.drawable.arrow_up_gray);
		return iv;
	}
}
