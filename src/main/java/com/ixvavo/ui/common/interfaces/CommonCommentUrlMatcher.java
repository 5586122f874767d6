/*
 * Contract for a source of server addresses used by comment screens: fixed endpoints for comments,
 * praise and photo info, plus a photo address built from a path and a width.
 */
package com.ixvavo.ui.common.interfaces;

import android.content.Context;

public interface CommonCommentUrlMatcher {
	public void setContext(Context context);
	public String getSingleInfoUrl();
	public String getCommentInfoUrl();
	public String getAddCommentUrl();
	public String getPhotoUrl(String photoPath,int windowWidth);
	public String getPraiseUrl();
	public String addPraiseUrl();
	public String removePraiseUrl();
	public String allPhotoInfo();
}
