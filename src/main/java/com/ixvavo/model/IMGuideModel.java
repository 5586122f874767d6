/*
 * Small guide summary whose six string fields all start as empty strings rather than null. A
 * freshly built instance can therefore be read and concatenated without null checks. The setters
 * accept any value, including null, so the empty-string default holds only until a setter is
 * called.
 */
package com.ixvavo.model;

public class IMGuideModel {
	private String u_id = "";
	private String u_name = "";
	private String gu_sex = "";
	private String gu_avatar_path_qn = "";
	/**
	 * gu_location is a single string here, not split into separate codes and names.
	 */
	private String gu_location = "";
	private String gu_age = "";

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getGu_sex() {
		return gu_sex;
	}

	public void setGu_sex(String gu_sex) {
		this.gu_sex = gu_sex;
	}

	public String getGu_avatar_path_qn() {
		return gu_avatar_path_qn;
	}

	public void setGu_avatar_path_qn(String gu_avatar_path_qn) {
		this.gu_avatar_path_qn = gu_avatar_path_qn;
	}

	public String getGu_location() {
		return gu_location;
	}

	public void setGu_location(String gu_location) {
		this.gu_location = gu_location;
	}

	public String getGu_age() {
		return gu_age;
	}

	public void setGu_age(String gu_age) {
		this.gu_age = gu_age;
	}
}
