/*
 * Draws the image into an offscreen layer, then erases everything outside the circle inscribed in
 * the padded content area, so the view shows a round image.
 */
package com.yj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按控件内容区的内切圆裁剪
 */
public class CircleImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		// The erase acts on this layer only; restoring composites the round result and leaves what
		// lies behind the view untouched.
		int save = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int contentHeight = height - getPaddingTop() - getPaddingBottom();
		// Example: 100 by 80 with padding 10 gives content 80 by 60, radius 30, center (50, 40).
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		maskPath.reset();
		maskPath.addCircle(getPaddingLeft() + contentWidth / 2f,
				getPaddingTop() + contentHeight / 2f, radius, Path.Direction.CW);
		// 反向填充：擦掉圆外的部分
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(save);
	}
}
