/*
 * Holds one hot area's code and name. Unlike CityMode it has setters, so the values can be changed
 * after parsing.
 */
package com.ixvavo.model;

/**
 * 热门地区（guide/getHotAreas 的 hotlist 元素），字段名与服务端 JSON 相同
 */
public class CountryModel {
	private String ar_code;
	private String ar_name;

	public String getAr_code() {
		return ar_code;
	}

	public void setAr_code(String ar_code) {
		this.ar_code = ar_code;
	}

	public String getAr_name() {
		return ar_name;
	}

	public void setAr_name(String ar_name) {
		this.ar_name = ar_name;
	}
}
