/*
 * Keeps the expression table as three parallel arrays indexed alike and resolves an image name or
 * a label to its slot. It converts between input-box spans, label text for sending and HTML for
 * display. compression, separately, rewrites an image file in place as a smaller JPEG.
 */
package com.yj.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.ixvavo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情与文字的转换、图片压缩。
 * <p>
 * 表情在输入框里是 ImageSpan（来源是图片名，如 chat_emo_weixiao，即 ExpressFragment 传出的 imageStr），
 * 发送/保存时换成标签（如 [微笑]），显示时再由 convertToHtml 换成 &lt;img src="图片名"&gt;，
 * 交给 Html.fromHtml 和按图片名取图的 ImageGetter。
 */
public class UtilFuncs {

	/** 表情图片名（drawable 名），也是 ImageSpan / &lt;img&gt; 的来源 */
	public static final String[] EXPRESSION_NAMES = { "chat_emo_weixiao",
			"chat_emo_daxiao", "chat_emo_haixiu", "chat_emo_liulei",
			"chat_emo_shengqi", "chat_emo_jingya", "chat_emo_aixin",
			"chat_emo_zaijian" };
	/** 与 EXPRESSION_NAMES 一一对应的文字标签 */
	public static final String[] EXPRESSION_LABELS = { "[微笑]", "[大笑]",
			"[害羞]", "[流泪]", "[生气]", "[惊讶]", "[爱心]", "[再见]" };
	/**
	 * Third parallel array: index i here, in EXPRESSION_NAMES and in EXPRESSION_LABELS all
	 * describe the same expression, so a new entry must be added to all three at the same
	 * position.
	 */
	public static final int[] EXPRESSION_RES = { R.drawable.chat_emo_weixiao,
			R.drawable.chat_emo_daxiao, R.drawable.chat_emo_haixiu,
			R.drawable.chat_emo_liulei, R.drawable.chat_emo_shengqi,
			R.drawable.chat_emo_jingya, R.drawable.chat_emo_aixin,
			R.drawable.chat_emo_zaijian };

	/**
	 * Matches a bracketed run of 1 to 20 characters with no brackets inside, such as [微笑]. It is
	 * used both to find labels in text and to keep unknown span sources that already look like
	 * labels.
	 */
	private static final Pattern LABEL_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,20}\\]");

	/** 图片名或标签在表情表中的位置，不认识返回 -1 */
	public static int indexOfExpression(String source) {
		if (source == null) {
			return -1;
		}
		// Each slot accepts three forms: the bare name, the label and the name in brackets. So
		// chat_emo_daxiao, [大笑] and [chat_emo_daxiao] all give 1.
		for (int i = 0; i < EXPRESSION_NAMES.length; i++) {
			if (EXPRESSION_NAMES[i].equals(source)
					|| EXPRESSION_LABELS[i].equals(source)
					|| ("[" + EXPRESSION_NAMES[i] + "]").equals(source)) {
				return i;
			}
		}
		return -1;
	}

	public static int getExpressionRes(String source) {
		int i = indexOfExpression(source);
		// 0 is never a valid resource id, so ResourceManager treats it as an unknown expression.
		return i < 0 ? 0 : EXPRESSION_RES[i];
	}

	/**
	 * 输入框内容转成发送用的文字：每个表情 ImageSpan 换成它的标签。
	 */
	public static String convertExpressionToLabel(EditText et) {
		if (et == null || et.getText() == null) {
			return "";
		}
		Editable text = et.getText();
		StringBuilder sb = new StringBuilder(text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		final Spanned sp = text;
		// 从后往前替换，前面的位置不受影响
		Arrays.sort(spans, new Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return sp.getSpanStart(b) - sp.getSpanStart(a);
			}
		});
		for (ImageSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			// Skips spans that are no longer attached to the text, for which getSpanStart returns
			// -1.
			if (start < 0 || end < start) {
				continue;
			}
			String source = span.getSource();
			int i = indexOfExpression(source);
			String label;
			if (i >= 0) {
				label = EXPRESSION_LABELS[i];
			} else if (source != null && LABEL_PATTERN.matcher(source).matches()) {
				label = source;
			} else {
				// An unknown source is wrapped in brackets, so foo becomes [foo] and null becomes
				// [].
				label = "[" + (source == null ? "" : source) + "]";
			}
			sb.replace(start, end, label);
		}
		return sb.toString();
	}

	/**
	 * 带表情标签的文字转成 HTML：转义 &amp; &lt; &gt;，换行变 &lt;br/&gt;，
	 * 认识的标签变 &lt;img src="图片名"/&gt;。
	 */
	public static String convertToHtml(String text) {
		if (text == null) {
			return "";
		}
		// Escaping runs before label replacement so that typed < or > cannot form tags; labels
		// contain none of these characters and still match afterwards.
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
		Matcher m = LABEL_PATTERN.matcher(escaped);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int i = indexOfExpression(m.group());
			String rep = i >= 0 ? "<img src=\"" + EXPRESSION_NAMES[i] + "\"/>"
					: m.group();
			// quoteReplacement stops a $ or \ inside an unrecognised label from being read as a
			// group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		// \r\n is replaced before \n so that a Windows line break gives one <br/> with no leftover
		// \r.
		return sb.toString().replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	/**
	 * 原地压缩图片文件：长边缩到 1280/level 以内、JPEG 质量 80。
	 * 已经足够小（长边不超过限制且小于 300KB）的文件不动。
	 *
	 * @param level 1 为普通压缩，越大越小
	 * @return 是否改写了文件
	 */
	public static boolean compression(File file, int level) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Level 1 gives 1280 and level 2 gives 640; a zero or negative level counts as 1.
		int maxSide = 1280 / Math.max(1, level);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels; a file that cannot
		// be decoded gives sizes that are not positive and is left alone.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			return false;
		}
		// A file within the side limit but 300 KB or larger still continues here and is only
		// re-encoded at quality 80, without scaling.
		if (Math.max(w, h) <= maxSide && file.length() < 300 * 1024) {
			return false;
		}
		int sample = 1;
		// Picks the largest power-of-two sample that keeps the long side at least maxSide. For
		// 4000x3000 at level 1, 4000/2=2000 passes and 4000/4=1000 does not, so sample is 2 and
		// the decode is about 2000x1500.
		while (Math.max(w, h) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bmp == null) {
			return false;
		}
		Bitmap scaled = bmp;
		int side = Math.max(bmp.getWidth(), bmp.getHeight());
		// Then scales exactly: r = 1280/2000 = 0.64, giving 1280x960, and each side is kept at 1
		// pixel or more.
		if (side > maxSide) {
			float r = maxSide * 1f / side;
			scaled = Bitmap.createScaledBitmap(bmp,
					Math.max(1, Math.round(bmp.getWidth() * r)),
					Math.max(1, Math.round(bmp.getHeight() * r)), true);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return true;
		} catch (Exception e) {
			CLog.e(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			// Both bitmaps are recycled on every path that decoded one; the scaled copy is a
			// separate bitmap only when scaling ran.
			if (scaled != bmp) {
				scaled.recycle();
			}
			bmp.recycle();
		}
	}
}
