/*
 * Supplies the feed-side set of comment endpoints as one lazily created shared instance, which
 * CommonCommentFactory hands out for source 2. Most lookups return fixed strings. getPhotoUrl
 * inserts the path and width into a feed_image address. The single-info, comment-info and
 * get-praise lookups return null.
 */
package com.ixvavo.ui.common.interfaces.impl;

import java.util.Locale;

import android.content.Context;

import com.ixvavo.ui.common.interfaces.CommonCommentUrlMatcher;

public class CommonCommentGroupUrlMatcher implements CommonCommentUrlMatcher{

	private static CommonCommentUrlMatcher urlMatcher = null;
	Context context;
	private CommonCommentGroupUrlMatcher(){}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so a Context
	 * set through one caller is seen by all of them.
	 */
	public static CommonCommentUrlMatcher getInstance(){
		if(null==urlMatcher){
			urlMatcher = new CommonCommentGroupUrlMatcher();
		}
		return urlMatcher;
	}
	
	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public String getSingleInfoUrl() {
		return null;
	}

	@Override
	public String getCommentInfoUrl() {
		return null;
	}

	@Override
	public String getAddCommentUrl() {
		return "http://api.guide-app.example/api/feed_comment/add";
	}

	@Override
	public String getPhotoUrl(String photoPath, int windowWidth) {
		// Locale.US keeps the width in ASCII digits; a path of abc and a width of 720 end the
		// address in feed_image/abc/720.
		String url = String.format(Locale.US, "http://api.guide-app.example/image/view/feed_image/%s/%d", photoPath,windowWidth);
		return url;
	}

	@Override
	public String getPraiseUrl() {
		return null;
	}

	@Override
	public String addPraiseUrl() {
		return "http://api.guide-app.example/api/feed/addPraise";
	}

	@Override
	public String removePraiseUrl() {
		return "http://api.guide-app.example/api/feed/removePraise";
	}

	@Override
	public String allPhotoInfo() {
		return "http://api.guide-app.example/api/feed/viewfeed";
	}

}
