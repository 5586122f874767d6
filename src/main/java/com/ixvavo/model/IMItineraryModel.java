/*
 * Small itinerary summary with five string fields, all initialised to empty strings in one
 * declaration, so unset values read as "" rather than null. The prices stay as text, and nothing
 * checks that tb_low_price is below tb_high_price.
 */
package com.ixvavo.model;

public class IMItineraryModel {
	/**
	 * Each variable in this comma-separated list has its own "" initialiser; a variable left
	 * without one would default to null.
	 */
	private String t_id = "", t_title = "", t_thumb_path_qn = "",
			tb_high_price = "", tb_low_price = "";

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getT_title() {
		return t_title;
	}

	public void setT_title(String t_title) {
		this.t_title = t_title;
	}

	public String getT_thumb_path_qn() {
		return t_thumb_path_qn;
	}

	public void setT_thumb_path_qn(String t_thumb_path_qn) {
		this.t_thumb_path_qn = t_thumb_path_qn;
	}

	public String getTb_high_price() {
		return tb_high_price;
	}

	public void setTb_high_price(String tb_high_price) {
		this.tb_high_price = tb_high_price;
	}

	public String getTb_low_price() {
		return tb_low_price;
	}

	public void setTb_low_price(String tb_low_price) {
		this.tb_low_price = tb_low_price;
	}
}
