/*
 * Holds one guide photo: its ids, both paths, its size, creation time, comment and praise counts,
 * and whether the current user praised it. It exposes these through PraiseCommentModel, where the
 * counts and praise flag can be updated after loading.
 */
package com.ixvavo.model;

import com.ixvavo.ui.guider.interfaces.PraiseCommentModel;

import java.io.Serializable;

/**
 * 向导照片（guide_photo/getPhotos 的 photolist 元素，guide_photo/view 的 data）。
 * is_praised 为 "1" 表示当前用户已赞。PraiseCommentModel 的照片和时间对应 gu_photo_path_qn
 * 与 gup_created；照片没有介绍和头像，这两项返回 null。
 */
public class CommentPhotoModel implements Serializable, PraiseCommentModel {
	private static final long serialVersionUID = 1L;
	private String gup_id;
	private String u_id;
	private String gu_photo_path;
	private String gu_photo_path_qn;
	/**
	 * Width and height stay strings as delivered, and callers must parse them.
	 */
	private String gu_photo_width;
	private String gu_photo_height;
	private String gup_created;
	private String comment_count;
	/**
	 * Counts are strings, and callers that change them write them back through the setters as
	 * strings.
	 */
	private String praise_count;
	private String is_praised;

	public String getGup_id() {
		return gup_id;
	}

	public String getU_id() {
		return u_id;
	}

	public String getGu_photo_path() {
		return gu_photo_path;
	}

	public String getGu_photo_path_qn() {
		return gu_photo_path_qn;
	}

	public String getGu_photo_width() {
		return gu_photo_width;
	}

	public String getGu_photo_height() {
		return gu_photo_height;
	}

	public String getGup_created() {
		return gup_created;
	}

	@Override
	public String getComment_count() {
		return comment_count;
	}

	@Override
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	@Override
	public String getPraise_count() {
		return praise_count;
	}

	@Override
	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	@Override
	public String getIs_praised() {
		return is_praised;
	}

	@Override
	public void setIs_praised(String is_praised) {
		this.is_praised = is_praised;
	}

	@Override
	public String getPhoto() {
		return gu_photo_path_qn;
	}

	@Override
	public void setPhoto(String photo) {
		// Writing the photo replaces gu_photo_path_qn, so getPhoto and getGu_photo_path_qn keep
		// the same value. gu_photo_path is left unchanged.
		gu_photo_path_qn = photo;
	}

	@Override
	public String getPhotoCreate() {
		return gup_created;
	}

	@Override
	public String getIntroduce() {
		return null;
	}

	/**
	 * Ignores its argument, so a later getIntroduce still returns null.
	 */
	@Override
	public void setIntroduce(String introduce) {
	}

	@Override
	public String getHeadPort() {
		return null;
	}

	/**
	 * Ignores its argument, so a later getHeadPort still returns null.
	 */
	@Override
	public void setHeadPort(String headPort) {
	}
}
