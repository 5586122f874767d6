/*
 * Holds one guide service tag: its id, display name and the service category it belongs to, all as
 * strings.
 */
package com.ixvavo.model;

/**
 * 向导服务标签（guide/get_all_service_type 的元素）。s_type 是标签所属的服务大类
 * （1/2/4/7/8/9，与 GuiderMainActivity 的服务类型编号相同）。
 */
public class SingleTitleModel {
	private String s_id;
	private String s_name;
	private String s_type;

	public String getS_id() {
		return s_id;
	}

	public String getS_name() {
		return s_name;
	}

	public String getS_type() {
		return s_type;
	}
}
