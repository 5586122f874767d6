/*
 * Holds a city's area code and name as parsed from server JSON, with getters only.
 */
package com.ixvavo.model;

/**
 * 城市（LocalMode.cities 的元素），字段名与服务端 JSON 相同
 */
public class CityMode {
	private String ar_code;
	private String ar_name;

	public String getAr_code() {
		return ar_code;
	}

	public String getAr_name() {
		return ar_name;
	}
}
