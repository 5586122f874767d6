/*
 * Edits an EditText in place around its cursor or selection: one method inserts an expression
 * span, the other deletes the expression or character just before the cursor.
 */
package com.yj.common;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

/**
 * 在输入框里插入或删除表情。表情是一个 ImageSpan，其 source 为表情名（imageStr），
 * UtilFuncs.convertExpressionToLabel 按这个 source 把它变回文字标签。
 */
public class ExpressionUtil {

	/** 在光标处插入表情 */
	public static void addToExpressionEt(EditText et, Html.ImageGetter imageGetter, String imageStr) {
		if (et == null || imageStr == null) {
			return;
		}
		// Html.fromHtml turns the single img tag into one placeholder character carrying an
		// ImageSpan, so span.length() is 1.
		Spanned span = Html.fromHtml("<img src='" + imageStr + "'/>", imageGetter, null);
		Editable text = et.getText();
		// A missing cursor is -1, so it is raised to 0. The selection can run backwards, so min
		// and max give the range to replace.
		int start = Math.max(et.getSelectionStart(), 0);
		int end = Math.max(et.getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end), span);
		et.setSelection(Math.min(start, end) + span.length());
	}

	/** 删除光标前的一个表情或一个字符 */
	public static void deleteFromExpressionEt(EditText et, Html.ImageGetter imageGetter) {
		if (et == null) {
			return;
		}
		Editable text = et.getText();
		int start = et.getSelectionStart();
		int end = et.getSelectionEnd();
		// With no cursor, the delete acts as if the cursor were at the end of the text.
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (start == 0) {
			return;
		}
		// When an image span ends right at the cursor, the deletion is extended back to that
		// span's start, so the whole expression goes instead of part of it.
		int from = start - 1;
		ImageSpan[] spans = text.getSpans(from, start, ImageSpan.class);
		for (ImageSpan s : spans) {
			if (text.getSpanEnd(s) == start) {
				from = Math.min(from, text.getSpanStart(s));
			}
		}
		text.delete(from, start);
	}
}
