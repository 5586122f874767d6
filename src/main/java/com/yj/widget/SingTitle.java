/*
 * A centered TextView whose horizontal padding is half its text size and whose background is a
 * gradient with fully rounded ends. The background is picked on every draw by comparing the
 * current text color with a color resource. The one- and two-argument constructors chain to the
 * three-argument one.
 */
package com.yj.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvavo.R;

/**
 * 带圆形背景的标题
 * */
public class SingTitle extends TextView {
	/**
	 * Vertical padding in raw px, not converted from dp.
	 */
	int basePaddingHight = 4;
	int textSize;
	String text;


	public SingTitle(Context context) {
		this(context, null);
	}

	public SingTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Horizontal padding is half the XML textSize converted to px. Any textSize form is
	 * accepted, and a missing attribute gives 0.
	 */
	public SingTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		String sizeValue = attrs == null ? null : attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "textSize");
		float sizeSp = 0;
		if (sizeValue != null) {
			// The super constructor has already resolved the size to px; convert it back to sp.
			sizeSp = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
		}
		// Example: 16sp at scaledDensity 2 gives 32 px, so each side gets 16 px of padding.
		textSize = sp2px(this.getContext(), sizeSp) / 2;
		this.setPadding(textSize, basePaddingHight, textSize, basePaddingHight);
		this.setGravity(Gravity.CENTER);
	}

	
	/**
	 * Adding 0.5 before truncation rounds positive values to the nearest pixel.
	 */
	public static int sp2px(Context context, float spValue) {  
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
	    return (int) (spValue * fontScale + 0.5f);  
	}
	
	@SuppressLint("NewApi")
	public void draw(Canvas canvas) {
		Paint paint = new Paint();// 设置画笔
		paint.setAntiAlias(true);// 消除锯齿
		paint.setStyle(Style.STROKE);
		
		int hig = this.getBottom() - this.getTop();
		// The colors are compared as hex strings, which match exactly when the int colors are
		// equal; a match selects the blue background.
		String curr = Integer.toHexString(this.getCurrentTextColor());
		String sysc = Integer.toHexString(this.getResources().getColor(R.color.guider_be_guider_singlet_text));
		GradientDrawable gd;
		if (curr.equals(sysc)) {
			gd = (GradientDrawable) this.getResources().getDrawable(R.drawable.widget_sebg_blue);
			gd.setGradientType(GradientDrawable.RECTANGLE);
			// A radius of half the height gives semicircular ends.
			gd.setCornerRadius(hig / 2);
		}else {
			gd = (GradientDrawable) this.getResources().getDrawable(R.drawable.widget_sebg);
			gd.setGradientType(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(hig / 2);
		}

		// setBackground requires API 16, hence the NewApi suppression; it runs on every draw.
		this.setBackground(gd);
		super.draw(canvas);

	}

}
