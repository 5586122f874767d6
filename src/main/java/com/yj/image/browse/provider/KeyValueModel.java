/*
 * Plain holder for one string, which the image loader reads as an image source.
 */
package com.yj.image.browse.provider;

/**
 * 图片浏览的一项：value 为图片的本地路径或网络地址
 */
public class KeyValueModel {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
