/*
 * Holds one guide message or photo comment: its id, creation time, text, author id and user, and
 * the user it replies to.
 */
package com.ixvavo.model;

import com.google.gson.annotations.SerializedName;

/**
 * 向导留言 / 向导照片评论。被回复的人在留言列表里叫 replyuser，在照片评论里叫 reuser，
 * 两个名字读进同一个字段，getReplyuser 和 getReuser 返回同一个对象。
 */
public class CommentModel {
	private String gupc_id;
	private String gupc_created;
	private String gupc_message;
	private String u_id;
	private UserModel user;
	/**
	 * Gson writes this field under "replyuser" when serializing, and accepts either key when
	 * reading.
	 */
	@SerializedName(value = "replyuser", alternate = { "reuser" })
	private UserModel replyuser;

	public String getGupc_id() {
		return gupc_id;
	}

	public String getGupc_created() {
		return gupc_created;
	}

	public String getGupc_message() {
		return gupc_message;
	}

	public String getU_id() {
		return u_id;
	}

	public UserModel getUser() {
		return user;
	}

	public UserModel getReplyuser() {
		return replyuser;
	}

	public UserModel getReuser() {
		return replyuser;
	}
}
