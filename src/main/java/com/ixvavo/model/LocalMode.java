/*
 * Area record with codes, names, parent code, type, hot flag, further ar_cc fields and a list of
 * CityMode children. All values are stored and returned exactly as set, with no defaults.
 * ar_parent_code and the cities list are filled independently, so setting one does not touch the
 * other.
 */
package com.ixvavo.model;

import java.util.List;

public class LocalMode {
	private String ar_code;
	private String ar_name;
	private String ar_parent_code;
	private String ar_type ;
	private String ar_is_hot;
	private String ar_cc_code;
	private String ar_cc_name;
	private String ar_cc_is_local;//0是外网1是本地
	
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
	public String getAr_parent_code() {
		return ar_parent_code;
	}
	public void setAr_parent_code(String ar_parent_code) {
		this.ar_parent_code = ar_parent_code;
	}
	public String getAr_type() {
		return ar_type;
	}
	public void setAr_type(String ar_type) {
		this.ar_type = ar_type;
	}
	public String getAr_is_hot() {
		return ar_is_hot;
	}
	public void setAr_is_hot(String ar_is_hot) {
		this.ar_is_hot = ar_is_hot;
	}
	public String getAr_cc_code() {
		return ar_cc_code;
	}
	public void setAr_cc_code(String ar_cc_code) {
		this.ar_cc_code = ar_cc_code;
	}
	public String getAr_cc_name() {
		return ar_cc_name;
	}
	public void setAr_cc_name(String ar_cc_name) {
		this.ar_cc_name = ar_cc_name;
	}
	/**
	 * Returns the flag as stored text, so callers compare it as a string against the values noted
	 * on the field, not as an int.
	 */
	public String getAr_cc_is_local() {
		return ar_cc_is_local;
	}
	public void setAr_cc_is_local(String ar_cc_is_local) {
		this.ar_cc_is_local = ar_cc_is_local;
	}
	/**
	 * Returns the stored list reference or null; there is no empty-list fallback like the one in
	 * GroupModel.getTopicList.
	 */
	public List<CityMode> getCities() {
		return cities;
	}
	public void setCities(List<CityMode> cities) {
		this.cities = cities;
	}
	private List<CityMode> cities;
 
}
