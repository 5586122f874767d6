/*
 * A toggle drawn entirely in onDraw: a rounded track with a round knob at the right end when on
 * and at the left end when off. performClick flips position, redraws and calls onOpen or onClose
 * before the normal click handling.
 */
package com.yj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击在开、关之间切换并通知 ButtonStateChangeLister。
 * position 为 1 表示开（默认），0 表示关。
 */
public class SwitchButton extends View {

	/** 1 = 开，0 = 关 */
	public int position = 1;

	private ButtonStateChangeLister bscl;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	public void setBscl(ButtonStateChangeLister bscl) {
		this.bscl = bscl;
	}

	@Override
	public boolean performClick() {
		// Any value other than 1 becomes 1, so a position set to something else from outside turns
		// the switch on.
		position = position == 1 ? 0 : 1;
		invalidate();
		if (bscl != null) {
			if (position == 1) {
				bscl.onOpen();
			} else {
				bscl.onClose();
			}
		}
		// super runs any OnClickListener after bscl has already been told the new state.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default is 52 by 30 dp, which resolveSize may shrink or replace per the specs.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		if (right <= left || height <= 0) {
			return;
		}
		float radius = height / 2f;
		boolean on = position == 1;

		// 底
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(on ? Color.parseColor("#4CD964") : Color.parseColor("#D5D5D5"));
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 滑块
		float inset = Math.max(1f, 2 * density);
		float knobRadius = radius - inset;
		float cx = on ? right - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1f, density / 2));
		paint.setColor(Color.parseColor("#22000000"));
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}

	/**
	 * 开关状态变化的回调
	 */
	public interface ButtonStateChangeLister {
		void onOpen();

		void onClose();
	}
}
