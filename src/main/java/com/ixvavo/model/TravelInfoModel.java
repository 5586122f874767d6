/*
 * Holds a flat set of String values for one record, written through setters and read back through
 * getters with no logic between them. Each field is independent: setting one never touches
 * another, and nothing is parsed, trimmed or validated, so null and any text round-trip unchanged.
 * TravelShowModel carries one instance as its travelinfo next to its comment list.
 */
package com.ixvavo.model;

import java.io.Serializable;

public class TravelInfoModel implements Serializable {

	/**
	 * Shares its value with TravelCommentModel, TravelShowModel and UserModel, which does no harm
	 * because serialization checks each class only against itself. Changing it makes streams
	 * written before the change fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3853165412988062660L;

	private String mt_id;
	/**
	 * User values are stored here as separate Strings, not as a UserModel reference, so changing a
	 * UserModel elsewhere does not change them; they hold whatever their setters last received.
	 */
	private String u_id;
	private String u_name;
	/**
	 * u_avatar_path_qn and u_avatar_path are unrelated fields; filling one leaves the other null
	 * until its own setter runs.
	 */
	private String u_avatar_path_qn;
	private String u_avatar_path;
	private String u_gender;
	private String mt_line;
	/**
	 * The fields from here to mt_ishot are all Strings, including those named for times, so any
	 * date or number handling is left to code that reads them; this class does none.
	 */
	private String mt_time;
	private String mt_ask_for_help;
	private String mt_car_for_help;
	private String mt_hotel_for_help;
	private String mt_buy_for_help;
	private String mt_help_flg;
	private String mt_postcard;
	private String mt_shopping;
	private String mt_souvenir;
	private String mt_welfare_flg;
	private String mt_created;
	private String mt_updated;
	private String mt_status;
	private String mt_ishot;
	/**
	 * iscollect and addtime fall outside the mt_ prefix but are stored the same way, as plain
	 * Strings with no default.
	 */
	private String iscollect;
	private String addtime;
	private String u_city;

	public String getMt_id() {
		return mt_id;
	}

	public void setMt_id(String mt_id) {
		this.mt_id = mt_id;
	}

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

	public String getU_avatar_path_qn() {
		return u_avatar_path_qn;
	}

	public void setU_avatar_path_qn(String u_avatar_path_qn) {
		this.u_avatar_path_qn = u_avatar_path_qn;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public String getMt_line() {
		return mt_line;
	}

	public void setMt_line(String mt_line) {
		this.mt_line = mt_line;
	}

	public String getMt_time() {
		return mt_time;
	}

	public void setMt_time(String mt_time) {
		this.mt_time = mt_time;
	}

	public String getMt_ask_for_help() {
		return mt_ask_for_help;
	}

	public void setMt_ask_for_help(String mt_ask_for_help) {
		this.mt_ask_for_help = mt_ask_for_help;
	}

	public String getMt_car_for_help() {
		return mt_car_for_help;
	}

	public void setMt_car_for_help(String mt_car_for_help) {
		this.mt_car_for_help = mt_car_for_help;
	}

	public String getMt_hotel_for_help() {
		return mt_hotel_for_help;
	}

	public void setMt_hotel_for_help(String mt_hotel_for_help) {
		this.mt_hotel_for_help = mt_hotel_for_help;
	}

	public String getMt_buy_for_help() {
		return mt_buy_for_help;
	}

	public void setMt_buy_for_help(String mt_buy_for_help) {
		this.mt_buy_for_help = mt_buy_for_help;
	}

	public String getMt_help_flg() {
		return mt_help_flg;
	}

	public void setMt_help_flg(String mt_help_flg) {
		this.mt_help_flg = mt_help_flg;
	}

	public String getMt_postcard() {
		return mt_postcard;
	}

	public void setMt_postcard(String mt_postcard) {
		this.mt_postcard = mt_postcard;
	}

	public String getMt_shopping() {
		return mt_shopping;
	}

	public void setMt_shopping(String mt_shopping) {
		this.mt_shopping = mt_shopping;
	}

	public String getMt_souvenir() {
		return mt_souvenir;
	}

	public void setMt_souvenir(String mt_souvenir) {
		this.mt_souvenir = mt_souvenir;
	}

	public String getMt_welfare_flg() {
		return mt_welfare_flg;
	}

	public void setMt_welfare_flg(String mt_welfare_flg) {
		this.mt_welfare_flg = mt_welfare_flg;
	}

	public String getMt_created() {
		return mt_created;
	}

	public void setMt_created(String mt_created) {
		this.mt_created = mt_created;
	}

	public String getMt_updated() {
		return mt_updated;
	}

	public void setMt_updated(String mt_updated) {
		this.mt_updated = mt_updated;
	}

	public String getMt_status() {
		return mt_status;
	}

	public void setMt_status(String mt_status) {
		this.mt_status = mt_status;
	}

	public String getMt_ishot() {
		return mt_ishot;
	}

	public void setMt_ishot(String mt_ishot) {
		this.mt_ishot = mt_ishot;
	}

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	/**
	 * Shares a name with UserModel.u_city but is a separate value; nothing in these classes keeps
	 * the two in step.
	 */
	public String getU_city() {
		return u_city;
	}

	public void setU_city(String u_city) {
		this.u_city = u_city;
	}

}
