/*
 * Holds one record as package-private String fields and also implements the PraiseCommentModel
 * contract, so code written against that interface can read and update its praise count. The
 * interface's praise methods route to praises_count. The interface methods with no backing field
 * here return null or ignore their argument. It is Serializable with an explicit serialVersionUID.
 */
package com.ixvavo.model;

import com.ixvavo.ui.guider.interfaces.PraiseCommentModel;

import java.io.Serializable;

public class TravelPhotoModel implements Serializable,PraiseCommentModel {
	
	/**
	 * Because the value is declared, adding fields keeps older streams readable, since new fields
	 * come back null. Changing the value makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	String f_id;
	String u_id;
	String f_image_path;
	String f_image_path_qn;
	String f_image_height;
	String f_image_width;
	String f_longitude;
	String f_latitude;
	String f_location_name;
	String f_message;
	String f_status;
	String f_created;
	String f_updated;
	String f_deleted;
	/**
	 * praises_count and comment_count are Strings. getPraise_count and setPraise_count also read
	 * and write praises_count, so both names reach the same value.
	 */
	String praises_count;
	String comment_count;
	String is_praised;
	String is_comment;
	
	public String getF_image_path_qn() {
		return f_image_path_qn;
	}
	public void setF_image_path_qn(String f_image_path_qn) {
		this.f_image_path_qn = f_image_path_qn;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getIs_comment() {
		return is_comment;
	}
	public void setIs_comment(String is_comment) {
		this.is_comment = is_comment;
	}
	public String getF_image_path() {
		return f_image_path;
	}
	public void setF_image_path(String f_image_path) {
		this.f_image_path = f_image_path;
	}
	public String getF_id() {
		return f_id;
	}
	public void setF_id(String f_id) {
		this.f_id = f_id;
	}
	public String getIs_praised() {
		return is_praised;
	}
	public void setIs_praised(String is_praised) {
		this.is_praised = is_praised;
	}
	public String getF_updated() {
		return f_updated;
	}
	public void setF_updated(String f_updated) {
		this.f_updated = f_updated;
	}
	public String getF_image_height() {
		return f_image_height;
	}
	public void setF_image_height(String f_image_height) {
		this.f_image_height = f_image_height;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getF_deleted() {
		return f_deleted;
	}
	public void setF_deleted(String f_deleted) {
		this.f_deleted = f_deleted;
	}
	public String getF_image_width() {
		return f_image_width;
	}
	public void setF_image_width(String f_image_width) {
		this.f_image_width = f_image_width;
	}
	public String getF_location_name() {
		return f_location_name;
	}
	public void setF_location_name(String f_location_name) {
		this.f_location_name = f_location_name;
	}
	public String getF_message() {
		return f_message;
	}
	public void setF_message(String f_message) {
		this.f_message = f_message;
	}
	public String getF_status() {
		return f_status;
	}
	public void setF_status(String f_status) {
		this.f_status = f_status;
	}
	public String getF_longitude() {
		return f_longitude;
	}
	public void setF_longitude(String f_longitude) {
		this.f_longitude = f_longitude;
	}
	public String getF_latitude() {
		return f_latitude;
	}
	public void setF_latitude(String f_latitude) {
		this.f_latitude = f_latitude;
	}
	public String getPraises_count() {
		return praises_count;
	}
	public void setPraises_count(String praises_count) {
		this.praises_count = praises_count;
	}
	public String getF_created() {
		return f_created;
	}
	public void setF_created(String f_created) {
		this.f_created = f_created;
	}
	/**
	 * Delegates to getPraises_count; for example, after setPraises_count("3") this returns "3".
	 */
	@Override
	public String getPraise_count() {
		return getPraises_count();
	}
	/**
	 * Writes through setPraises_count, so a later getPraises_count or getPraise_count sees the new
	 * value.
	 */
	@Override
	public void setPraise_count(String praise_count) {
		setPraises_count(praise_count);
	}
	/**
	 * No field backs this, so it always returns null, and callers going through PraiseCommentModel
	 * get null.
	 */
	@Override
	public String getIntroduce() {
		return null;
	}
	/**
	 * Discards its argument; a following getIntroduce still returns null.
	 */
	@Override
	public void setIntroduce(String introduce) {
	}
	/**
	 * Always returns null, whatever was passed to setPhoto.
	 */
	@Override
	public String getPhoto() {
		return null;
	}
	@Override
	public void setPhoto(String photo_path) {
	}
	/**
	 * Always returns null; the class declares no setter for it.
	 */
	@Override
	public String getPhotoCreate() {
		return null;
	}
	/**
	 * Like getPhoto, this always returns null, and setHeadPort below stores nothing.
	 */
	@Override
	public String getHeadPort() {
		return null;
	}
	@Override
	public void setHeadPort(String headPort) {
	}
	
}
