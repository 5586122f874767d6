/*
 * Carries one feed entry: its message, image paths and sizes, location, timestamps, counts, and
 * lists of praise and comment entries. It also exposes the entry through the PraiseCommentModel
 * interface. Several interface methods are aliases onto feed fields rather than separate storage:
 * getIntroduce/setIntroduce use f_message, getPhotoCreate reads f_created, and getPhoto/setPhoto
 * use f_image_path_qn. A write through either name is seen through the other; for example,
 * setIntroduce("hi") makes getF_message() return "hi". Likewise, getFeed_id/setFeed_id and
 * getF_id/setF_id share the single f_id field.
 */
package com.ixvavo.model;

import com.ixvavo.ui.guider.interfaces.PraiseCommentModel;

import java.util.List;

public class FeedModel implements PraiseCommentModel {
	/**
	 * This field backs getPhoto/setPhoto as well as its own accessors, so writes through either
	 * pair overwrite each other.
	 */
	private String f_image_path_qn;
	public String getF_image_path_qn() {
		return f_image_path_qn;
	}

	public void setF_image_path_qn(String f_image_path_qn) {
		this.f_image_path_qn = f_image_path_qn;
	}

	public String getFeed_id() {
		return f_id;
	}

	/**
	 * Writes the same f_id field as setF_id, so the two setter/getter pairs are interchangeable.
	 */
	public void setFeed_id(String f_id) {
		this.f_id = f_id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getF_message() {
		return f_message;
	}

	public void setF_message(String f_message) {
		this.f_message = f_message;
	}

	public String getF_image_path() {
		return f_image_path;
	}

	public void setF_image_path(String f_image_path) {
		this.f_image_path = f_image_path;
	}

	public String getF_image_width() {
		return f_image_width;
	}

	public void setF_image_width(String f_image_width) {
		this.f_image_width = f_image_width;
	}

	public String getF_image_height() {
		return f_image_height;
	}

	public void setF_image_height(String f_image_height) {
		this.f_image_height = f_image_height;
	}

	public String getF_location_name() {
		return f_location_name;
	}

	public void setF_location_name(String f_location_name) {
		this.f_location_name = f_location_name;
	}

	public String getF_latitude() {
		return f_latitude;
	}

	public void setF_latitude(String f_latitude) {
		this.f_latitude = f_latitude;
	}

	public String getF_longitude() {
		return f_longitude;
	}

	public void setF_longitude(String f_longitude) {
		this.f_longitude = f_longitude;
	}

	public String getF_created() {
		return f_created;
	}

	public void setF_created(String f_created) {
		this.f_created = f_created;
	}

	public String getF_updated() {
		return f_updated;
	}

	public void setF_updated(String f_updated) {
		this.f_updated = f_updated;
	}

	public String getF_deleted() {
		return f_deleted;
	}

	public void setF_deleted(String f_deleted) {
		this.f_deleted = f_deleted;
	}

	public String getF_status() {
		return f_status;
	}

	public void setF_status(String f_status) {
		this.f_status = f_status;
	}

	private String f_id;
	private String u_id;
	private String f_message;
	private String f_image_path;
	private String f_image_width;
	private String f_image_height;
	private String f_location_name;
	private String f_latitude;
	private String f_longitude;
	private String f_created;
	private String f_updated;
	/**
	 * Starts as "0" rather than null, so a new entry whose deleted flag was never set still
	 * reports "0".
	 */
	private String f_deleted = "0";
	private String f_status;
	private String f_orgin_created;
	/**
	 * Defaults to false, so getIsCamera returns null only after an explicit setIsCamera(null).
	 */
	private Boolean isCamera = false;
	/**
	 * Has no default, so getF_date_is_show returns null until it is set; unboxing that straight
	 * into a boolean would throw a NullPointerException.
	 */
	private Boolean f_date_is_show;
	private String f_local_img_path;
	private String distance;
	/**
	 * Because the field itself is named getCredit, its accessors come out as
	 * getGetCredit/setGetCredit.
	 */
	private String getCredit;
	/**
	 * is_praised and headPort have package access, so other classes in com.ixvavo.model can read
	 * and write them directly as well as through the interface accessors.
	 */
	String is_praised;
	String headPort;
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Boolean getIsCamera() {
		return isCamera;
	}

	public void setIsCamera(Boolean isCamera) {
		this.isCamera = isCamera;
	}

	public String getF_local_img_path() {
		return f_local_img_path;
	}

	public void setF_local_img_path(String f_local_img_path) {
		this.f_local_img_path = f_local_img_path;
	}

	/**
	 * Returns the stored list reference itself, or null, so edits made by the caller change this
	 * entry's list.
	 */
	public List<PraiseModel> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<PraiseModel> praiseList) {
		this.praiseList = praiseList;
	}

	private List<PraiseModel> praiseList;

	public Boolean getF_date_is_show() {
		return f_date_is_show;
	}

	public void setF_date_is_show(Boolean f_date_is_show) {
		this.f_date_is_show = f_date_is_show;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	/**
	 * The praise and comment counts are strings, not numbers, and nothing keeps them in step with
	 * the sizes of praiseList or commentList.
	 */
	private String praise_count;
	private String comment_count;

	/**
	 * Like getPraiseList, this returns the stored reference or null; there is no empty fallback
	 * here.
	 */
	public List<FeedCommentModel> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<FeedCommentModel> commentList) {
		this.commentList = commentList;
	}

	private List<FeedCommentModel> commentList;

	public String getGetCredit() {
		return getCredit;
	}

	public void setGetCredit(String getCredit) {
		this.getCredit = getCredit;
	}

	public String getF_orgin_created() {
		return f_orgin_created;
	}

	public void setF_orgin_created(String f_orgin_created) {
		this.f_orgin_created = f_orgin_created;
	}

	public String getF_id() {
		return f_id;
	}

	public void setF_id(String f_id) {
		this.f_id = f_id;
	}

	@Override
	public String getIs_praised() {
		return is_praised;
	}

	@Override
	public void setIs_praised(String t) {
		this.is_praised = t;
	}

	@Override
	public String getHeadPort() {
		return headPort;
	}

	@Override
	public void setHeadPort(String path) {
		 headPort = path;
	}

	@Override
	public String getIntroduce() {
		// Returns the same text as getF_message.
		return f_message;
	}

	@Override
	public void setIntroduce(String introduce) {
		f_message = introduce;
	}

	@Override
	public String getPhotoCreate() {
		// Returns the same value as getF_created, and there is no matching setter under this name.
		return f_created;
	}

	@Override
	public String getPhoto() {
		// Reads f_image_path_qn, not f_image_path, so this shares its value with
		// getF_image_path_qn.
		return f_image_path_qn;
	}

	@Override
	public void setPhoto(String path) {
		f_image_path_qn = path;
	}
}
