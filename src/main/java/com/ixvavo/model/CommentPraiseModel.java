/*
 * Holds one praise on a guide photo: the praising user's id and user object.
 */
package com.ixvavo.model;

/**
 * 向导照片的一条赞（guide_photo/view 的 praises 元素）
 */
public class CommentPraiseModel {
	private String u_id;
	private UserModel user;

	public String getU_id() {
		return u_id;
	}

	public UserModel getUser() {
		return user;
	}
}
