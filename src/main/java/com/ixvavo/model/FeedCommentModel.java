/*
 * Holds one comment on a feed entry as plain string fields plus two attached user objects. The
 * fields are filled through setters and read back through getters, with no validation or
 * conversion. The two user getters behave differently from the rest: instead of returning null,
 * they return a fresh empty UserModel. Callers can therefore chain reads on the commenter or the
 * replied-to user without a null check.
 */
package com.ixvavo.model;

public class FeedCommentModel {
	/**
	 * Every id, timestamp and status in this class is kept as a String exactly as it was set;
	 * nothing here parses or compares them.
	 */
	private String f_id;
	private String u_id;
	private String fc_id;
	private String fc_message;
	private String fc_created;
	private String fc_updated;
	private String fc_deleted;
	private String fc_status;
	private String u_name;
	private UserModel user;
	private UserModel replyuser;
	/**
	 * fc_replyuid is a separate string from replyuser, and setting one does not update the other.
	 */
	private String fc_replyuid;
	
	public String getF_id() {
		return f_id;
	}
	public void setF_id(String f_id) {
		this.f_id = f_id;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getFc_id() {
		return fc_id;
	}
	public void setFc_id(String fc_id) {
		this.fc_id = fc_id;
	}
	public String getFc_message() {
		return fc_message;
	}
	public void setFc_message(String fc_message) {
		this.fc_message = fc_message;
	}
	public String getFc_created() {
		return fc_created;
	}
	public void setFc_created(String fc_created) {
		this.fc_created = fc_created;
	}
	public String getFc_updated() {
		return fc_updated;
	}
	public void setFc_updated(String fc_updated) {
		this.fc_updated = fc_updated;
	}
	public String getFc_deleted() {
		return fc_deleted;
	}
	public void setFc_deleted(String fc_deleted) {
		this.fc_deleted = fc_deleted;
	}
	public String getFc_status() {
		return fc_status;
	}
	public void setFc_status(String fc_status) {
		this.fc_status = fc_status;
	}
	public String getU_name() {
		return u_name;
	}
	public void setU_name(String u_name) {
		this.u_name = u_name;
	}
	public UserModel getUser() {
		// When no user was set, this builds a new UserModel on each call and does not store it.
		// Changes made to the returned object are lost, and two calls return two different
		// instances.
		return user==null?new UserModel():user;
	}
	public void setUser(UserModel user) {
		this.user = user;
	}
	public UserModel getReplyuser() {
		// This uses the same fallback as getUser: a null replyuser yields a new UserModel on every
		// call, and it is never stored.
		return replyuser==null?new UserModel():replyuser;
	}
	public void setReplyuser(UserModel replyuser) {
		this.replyuser = replyuser;
	}
	public String getFc_replyuid() {
		return fc_replyuid;
	}
	public void setFc_replyuid(String fc_replyuid) {
		this.fc_replyuid = fc_replyuid;
	}
	
}
