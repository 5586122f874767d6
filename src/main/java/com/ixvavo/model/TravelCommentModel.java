/*
 * Carries one comment record as Strings plus two UserModel references, filled through the setters
 * and read back through the getters. No method checks or converts a value, so null or any text is
 * kept as given. Both UserModel fields are Serializable as well, so serializing a comment also
 * writes the users it holds.
 */
package com.ixvavo.model;

import java.io.Serializable;

public class TravelCommentModel implements Serializable {

	private static final long serialVersionUID = 3853165412988062660L;

	private String mtc_id;
	private String mt_id;
	private String mtc_message;
	private String u_id;
	private String mtc_replymtcid;
	private String mtc_created;
	private UserModel user;
	/**
	 * Typed UserModel, not String as its name might suggest, so it holds a whole user object that
	 * is serialized with the comment.
	 */
	private UserModel mtc_replyuid;
	

	public String getMtc_id() {
		return mtc_id;
	}

	public void setMtc_id(String mtc_id) {
		this.mtc_id = mtc_id;
	}

	public String getMt_id() {
		return mt_id;
	}

	public void setMt_id(String mt_id) {
		this.mt_id = mt_id;
	}

	public String getMtc_message() {
		return mtc_message;
	}

	public void setMtc_message(String mtc_message) {
		this.mtc_message = mtc_message;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getMtc_replymtcid() {
		return mtc_replymtcid;
	}

	public void setMtc_replymtcid(String mtc_replymtcid) {
		this.mtc_replymtcid = mtc_replymtcid;
	}

	public String getMtc_created() {
		return mtc_created;
	}

	public void setMtc_created(String mtc_created) {
		this.mtc_created = mtc_created;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public UserModel getMtc_replyuid() {
		return mtc_replyuid;
	}

	public void setMtc_replyuid(UserModel mtc_replyuid) {
		this.mtc_replyuid = mtc_replyuid;
	}

}
