/*
 * Holds thirty String fields for one user, each with a getter and setter that store and return the
 * value unchanged and leave the other fields alone. The class is Serializable and is embedded
 * whole in TravelCommentModel, so serializing a comment writes its users too. Nothing converts,
 * validates or defaults a value.
 */
package com.ixvavo.model;

import java.io.Serializable;

public class UserModel implements Serializable {
	/**
	 * Matches the value in TravelCommentModel, TravelInfoModel and TravelShowModel, which causes
	 * no conflict because each class is checked only against itself. Changing it makes previously
	 * serialized users, including those inside serialized comments, fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	/**
	 * All fields are private Strings with no initializer, so a fresh instance returns null from
	 * every getter until the matching setter runs.
	 */
	private String u_id;
	private String u_qq;
	private String u_weibo;
	private String u_weixin;
	private String u_name;
	private String u_email;
	private String u_gender;
	private String u_password;
	private String u_mobile;
	/**
	 * u_avatar_path, u_profile_image and their _qn counterparts are four independent fields.
	 * Setting one never fills another, so code that reads both must set both.
	 */
	private String u_avatar_path;
	private String u_profile_image;
	private String u_avatar_path_qn;
	private String u_profile_image_qn;
	private String u_signature;
	/**
	 * u_latitude and u_longitude are kept as Strings. Double.parseDouble, for one, throws on null,
	 * so a reader converting them must handle unset values.
	 */
	private String u_latitude;
	private String u_longitude;
	private String u_location_updated;
	private String u_location_name;
	private String u_partner_uid;
	private String u_partner_type;
	/**
	 * u_birthday, u_age and u_credit are separate Strings; setting u_birthday does not update
	 * u_age.
	 */
	private String u_birthday;
	private String u_is_apns_enable;
	private String u_credit;
	private String u_xingzuo;
	private String u_age;
	private String u_city;
	private String u_accesskey;
	private String isguide;
	private String isRegiste;
	private String u_access_id;

	/**
	 * The accessors do not follow field order; for example, the u_id pair comes after the u_weixin
	 * pair. The order affects nothing at run time.
	 */
	public String getU_qq() {
		return u_qq;
	}

	public void setU_qq(String u_qq) {
		this.u_qq = u_qq;
	}

	public String getU_weibo() {
		return u_weibo;
	}

	public void setU_weibo(String u_weibo) {
		this.u_weibo = u_weibo;
	}

	public String getU_weixin() {
		return u_weixin;
	}

	public void setU_weixin(String u_weixin) {
		this.u_weixin = u_weixin;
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

	public String getU_email() {
		return u_email;
	}

	public void setU_email(String u_email) {
		this.u_email = u_email;
	}

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public String getU_password() {
		return u_password;
	}

	public void setU_password(String u_password) {
		this.u_password = u_password;
	}

	public String getU_mobile() {
		return u_mobile;
	}

	public void setU_mobile(String u_mobile) {
		this.u_mobile = u_mobile;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	public String getU_profile_image() {
		return u_profile_image;
	}

	public void setU_profile_image(String u_profile_image) {
		this.u_profile_image = u_profile_image;
	}

	public String getU_signature() {
		return u_signature;
	}

	public void setU_signature(String u_signature) {
		this.u_signature = u_signature;
	}

	public String getU_latitude() {
		return u_latitude;
	}

	public void setU_latitude(String u_latitude) {
		this.u_latitude = u_latitude;
	}

	public String getU_longitude() {
		return u_longitude;
	}

	public void setU_longitude(String u_longitude) {
		this.u_longitude = u_longitude;
	}

	public String getU_location_updated() {
		return u_location_updated;
	}

	public void setU_location_updated(String u_location_updated) {
		this.u_location_updated = u_location_updated;
	}

	public String getU_location_name() {
		return u_location_name;
	}

	public void setU_location_name(String u_location_name) {
		this.u_location_name = u_location_name;
	}

	public String getU_partner_uid() {
		return u_partner_uid;
	}

	public void setU_partner_uid(String u_partner_uid) {
		this.u_partner_uid = u_partner_uid;
	}

	public String getU_partner_type() {
		return u_partner_type;
	}

	public void setU_partner_type(String u_partner_type) {
		this.u_partner_type = u_partner_type;
	}

	public String getU_birthday() {
		return u_birthday;
	}

	public void setU_birthday(String u_birthday) {
		this.u_birthday = u_birthday;
	}

	public String getU_is_apns_enable() {
		return u_is_apns_enable;
	}

	public void setU_is_apns_enable(String u_is_apns_enable) {
		this.u_is_apns_enable = u_is_apns_enable;
	}

	public String getU_credit() {
		return u_credit;
	}

	public void setU_credit(String u_credit) {
		this.u_credit = u_credit;
	}

	public String getU_xingzuo() {
		return u_xingzuo;
	}

	public void setU_xingzuo(String u_xingzuo) {
		this.u_xingzuo = u_xingzuo;
	}

	public String getU_age() {
		return u_age;
	}

	public void setU_age(String u_age) {
		this.u_age = u_age;
	}

	public String getU_city() {
		return u_city;
	}

	public void setU_city(String u_city) {
		this.u_city = u_city;
	}

	public String getU_accesskey() {
		return u_accesskey;
	}

	public void setU_accesskey(String u_accesskey) {
		this.u_accesskey = u_accesskey;
	}

	public String getIsguide() {
		return isguide;
	}

	public void setIsguide(String isguide) {
		this.isguide = isguide;
	}

	/**
	 * The getter keeps the field's exact casing, so JavaBeans introspection reports a property
	 * named isRegiste.
	 */
	public String getIsRegiste() {
		return isRegiste;
	}

	public void setIsRegiste(String isRegiste) {
		this.isRegiste = isRegiste;
	}

	/**
	 * These _qn accessors sit apart from those of their base fields but act only on their own
	 * field.
	 */
	public String getU_avatar_path_qn() {
		return u_avatar_path_qn;
	}

	public void setU_avatar_path_qn(String u_avatar_path_qn) {
		this.u_avatar_path_qn = u_avatar_path_qn;
	}

	public String getU_profile_image_qn() {
		return u_profile_image_qn;
	}

	public void setU_profile_image_qn(String u_profile_image_qn) {
		this.u_profile_image_qn = u_profile_image_qn;
	}

	/**
	 * u_access_id and u_accesskey are distinct fields with separate accessors; neither setter
	 * changes the other.
	 */
	public String getU_access_id() {
		return u_access_id;
	}

	public void setU_access_id(String u_access_id) {
		this.u_access_id = u_access_id;
	}

}
