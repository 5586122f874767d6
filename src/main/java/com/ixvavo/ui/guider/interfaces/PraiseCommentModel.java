/*
 * Accessors for a photo item's text fields. Counts and the praised flag are strings, so callers
 * must parse them, and getPhotoCreate has no setter.
 */
package com.ixvavo.ui.guider.interfaces;

public interface PraiseCommentModel {
	String getPhoto();
	void setPhoto(String photo);
	String getIntroduce();
	void setIntroduce(String introduce);
	String getHeadPort();
	void setHeadPort(String headPort);
	String getComment_count();
	void setComment_count(String comment_count);
	String getPraise_count();
	void setPraise_count(String praise_count);
	String getIs_praised();
	void setIs_praised(String is_praised);
	String getPhotoCreate();
}
