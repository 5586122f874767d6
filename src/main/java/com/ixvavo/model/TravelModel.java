/*
 * Holds one record as twenty-nine String fields, each set and read through a paired accessor that
 * stores and returns the value unchanged. No method derives one field from another or checks a
 * value, so null and any text are accepted. A getter returns exactly what its setter last
 * received, or null if the setter never ran.
 */
package com.ixvavo.model;

/**
 * Unlike the other models in this package, it does not implement Serializable, so serializing it
 * or any object holding it throws NotSerializableException. The fields are package-private, so
 * other classes in com.ixvavo.model can read and write them without going through the accessors.
 */
public class TravelModel {

	/**
	 * No constructor or initializer is declared, so every field starts null and a read before the
	 * matching set returns null.
	 */
	String t_id;
	String t_title;
	String t_thumb_path_qn;
	/**
	 * The width and height values are Strings, so turning them into numbers is left to the reader;
	 * Integer.parseInt, for one, throws NumberFormatException on null or non-digit text.
	 */
	String t_thumb_width;
	String t_thumb_height;
	String t_thumbs_qn;
	String t_message;
	String t_created;
	String t_status;
	/**
	 * The tb_ fields are independent Strings like the t_ fields; nothing here keeps tb_floor_price
	 * consistent with tb_original_price, or any one value consistent with another.
	 */
	String tb_original_price;
	String tb_floor_price;
	String tb_valid_time;
	String tb_people_buy;
	String tb_share_num;
	String tb_read_num;
	String tb_supplier;
	String tb_starting;
	String tb_destination;
	String tb_days_num;
	String tb_traffic_information;
	String tb_apply;
	String tb_departure_date;
	String tb_book_info;
	String tb_cost_info;
	String tb_hotel_and_traffic;
	String tb_visa_info;
	String tb_type;
	/**
	 * user_num and type sit outside the t_ and tb_ prefixes. Here type has no link to tb_type, and
	 * setting one leaves the other as it was.
	 */
	String user_num;
	String type;
	
	/**
	 * Each accessor maps to exactly one field with no side effects, so a package-level write to
	 * the field and a setter call have the same effect.
	 */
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

	public String getT_thumb_width() {
		return t_thumb_width;
	}

	public void setT_thumb_width(String t_thumb_width) {
		this.t_thumb_width = t_thumb_width;
	}

	public String getT_thumb_height() {
		return t_thumb_height;
	}

	public void setT_thumb_height(String t_thumb_height) {
		this.t_thumb_height = t_thumb_height;
	}

	/**
	 * t_thumbs_qn is a single String beside t_thumb_path_qn; whatever it holds, nothing here
	 * splits or parses it.
	 */
	public String getT_thumbs_qn() {
		return t_thumbs_qn;
	}

	public void setT_thumbs_qn(String t_thumbs_qn) {
		this.t_thumbs_qn = t_thumbs_qn;
	}

	public String getT_message() {
		return t_message;
	}

	public void setT_message(String t_message) {
		this.t_message = t_message;
	}

	public String getT_created() {
		return t_created;
	}

	public void setT_created(String t_created) {
		this.t_created = t_created;
	}

	public String getT_status() {
		return t_status;
	}

	public void setT_status(String t_status) {
		this.t_status = t_status;
	}

	public String getTb_original_price() {
		return tb_original_price;
	}

	public void setTb_original_price(String tb_original_price) {
		this.tb_original_price = tb_original_price;
	}

	public String getTb_floor_price() {
		return tb_floor_price;
	}

	public void setTb_floor_price(String tb_floor_price) {
		this.tb_floor_price = tb_floor_price;
	}

	public String getTb_valid_time() {
		return tb_valid_time;
	}

	public void setTb_valid_time(String tb_valid_time) {
		this.tb_valid_time = tb_valid_time;
	}

	public String getTb_people_buy() {
		return tb_people_buy;
	}

	public void setTb_people_buy(String tb_people_buy) {
		this.tb_people_buy = tb_people_buy;
	}

	public String getTb_share_num() {
		return tb_share_num;
	}

	public void setTb_share_num(String tb_share_num) {
		this.tb_share_num = tb_share_num;
	}

	public String getTb_read_num() {
		return tb_read_num;
	}

	public void setTb_read_num(String tb_read_num) {
		this.tb_read_num = tb_read_num;
	}

	public String getTb_supplier() {
		return tb_supplier;
	}

	public void setTb_supplier(String tb_supplier) {
		this.tb_supplier = tb_supplier;
	}

	public String getTb_starting() {
		return tb_starting;
	}

	public void setTb_starting(String tb_starting) {
		this.tb_starting = tb_starting;
	}

	public String getTb_destination() {
		return tb_destination;
	}

	public void setTb_destination(String tb_destination) {
		this.tb_destination = tb_destination;
	}

	public String getTb_days_num() {
		return tb_days_num;
	}

	public void setTb_days_num(String tb_days_num) {
		this.tb_days_num = tb_days_num;
	}

	public String getTb_traffic_information() {
		return tb_traffic_information;
	}

	public void setTb_traffic_information(String tb_traffic_information) {
		this.tb_traffic_information = tb_traffic_information;
	}

	public String getTb_apply() {
		return tb_apply;
	}

	public void setTb_apply(String tb_apply) {
		this.tb_apply = tb_apply;
	}

	public String getTb_departure_date() {
		return tb_departure_date;
	}

	public void setTb_departure_date(String tb_departure_date) {
		this.tb_departure_date = tb_departure_date;
	}

	public String getTb_book_info() {
		return tb_book_info;
	}

	public void setTb_book_info(String tb_book_info) {
		this.tb_book_info = tb_book_info;
	}

	public String getTb_cost_info() {
		return tb_cost_info;
	}

	public void setTb_cost_info(String tb_cost_info) {
		this.tb_cost_info = tb_cost_info;
	}

	public String getTb_hotel_and_traffic() {
		return tb_hotel_and_traffic;
	}

	public void setTb_hotel_and_traffic(String tb_hotel_and_traffic) {
		this.tb_hotel_and_traffic = tb_hotel_and_traffic;
	}

	public String getTb_visa_info() {
		return tb_visa_info;
	}

	public void setTb_visa_info(String tb_visa_info) {
		this.tb_visa_info = tb_visa_info;
	}

	public String getTb_type() {
		return tb_type;
	}

	public void setTb_type(String tb_type) {
		this.tb_type = tb_type;
	}

	public String getUser_num() {
		return user_num;
	}

	public void setUser_num(String user_num) {
		this.user_num = user_num;
	}

	/**
	 * getType and setType act only on type; tb_type has its own pair above.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
