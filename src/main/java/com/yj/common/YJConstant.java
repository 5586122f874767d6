/*
 * Holds one shared string constant that image lists use as a marker value.
 */
package com.yj.common;

public class YJConstant {
	/** 图片列表里代表“添加图片”格子的占位项 */
	public static final String IMG_ADD = "yj_img_add";
}
