/*
 * Holds one notification as plain strings: its id, two user ids, the body, creation time, type and
 * read flag, a linked diary id with its cover image, and a user name, two avatar paths and a user
 * status. Every field starts as an empty string, so a getter returns "" rather than null until its
 * setter runs. Setters store any value, null included, without checks.
 */
package com.ixvavo.model;

/**
 * @描述：消息通知模型
 */
public class NoticeModel {

	/**
	 * The empty-string defaults let callers concatenate or compare values on a fresh instance
	 * without a null check, but passing null to a setter takes that away for that field.
	 */
	private String n_id="";// 主键
	private String u_id="";// 用户id
	private String u_id2="";// 别人用户id
	private String n_body="";// 通知内容
	private String n_created="";// 创建日期
	private String n_type="";// 通知类型
	/**
	 * The read flag is a String, not a boolean, so what counts as read depends on the values
	 * callers store; this class never interprets it.
	 */
	private String n_isread="";// 是否已读
	private String t_id="";// 日记表主键id
	private String n_thumb_path="";// 对应日记的首图
	private String u_name="";// 用户名
	private String u_avatar_path="";// 头像路径
	/**
	 * Kept apart from u_avatar_path: neither setter touches the other field, so both must be
	 * filled separately.
	 */
	private String u_avatar_path_qn="";// 头像路径-七牛
	private String u_status="";// 用户状态

	public String getN_id() {
		return n_id;
	}

	public void setN_id(String n_id) {
		this.n_id = n_id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_id2() {
		return u_id2;
	}

	public void setU_id2(String u_id2) {
		this.u_id2 = u_id2;
	}

	public String getN_body() {
		return n_body;
	}

	public void setN_body(String n_body) {
		this.n_body = n_body;
	}

	public String getN_created() {
		return n_created;
	}

	public void setN_created(String n_created) {
		this.n_created = n_created;
	}

	public String getN_type() {
		return n_type;
	}

	public void setN_type(String n_type) {
		this.n_type = n_type;
	}

	public String getN_isread() {
		return n_isread;
	}

	public void setN_isread(String n_isread) {
		this.n_isread = n_isread;
	}

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getN_thumb_path() {
		return n_thumb_path;
	}

	public void setN_thumb_path(String n_thumb_path) {
		this.n_thumb_path = n_thumb_path;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	public String getU_status() {
		return u_status;
	}

	public void setU_status(String u_status) {
		this.u_status = u_status;
	}

	public String getU_avatar_path_qn() {
		return u_avatar_path_qn;
	}

	public void setU_avatar_path_qn(String u_avatar_path_qn) {
		this.u_avatar_path_qn = u_avatar_path_qn;
	}

}
