/*
 * Supplies the guide-photo set of comment endpoints as one lazily created shared instance, which
 * CommonCommentFactory chooses for source 1. Every lookup returns a fixed string except
 * getPhotoUrl, which formats the photo path and width into a guide_photos address. getContext and
 * getCommentUrl are extra public members, reachable only through the concrete type.
 */
package com.ixvavo.ui.common.interfaces.impl;

import java.util.Locale;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixvavo.ui.common.interfaces.CommonCommentUrlMatcher;

@SuppressLint("DefaultLocale") 
public class CommonCommentGuiderUrlMatcher implements CommonCommentUrlMatcher {

	private static CommonCommentUrlMatcher urlMatcher = null;
	Context context;
	private CommonCommentGuiderUrlMatcher(){}
	
	/**
	 * The first call builds the instance; later calls return the same object, so its stored
	 * Context is shared.
	 */
	public static CommonCommentUrlMatcher getInstance(){
		if(null==urlMatcher){
			urlMatcher = new CommonCommentGuiderUrlMatcher();
		}
		return urlMatcher;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public String getSingleInfoUrl() {
		return "http://api.guide-app.example/api/guide/view20";
	}

	@Override
	public String getCommentInfoUrl() {
		return "http://api.guide-app.example/api/guide_photo_comment/view";
	}

	@Override
	public String getPhotoUrl(String photoPath, int windowWidth) {
		// With path abc and width 720 this ends in guide_photos/abc/720; Locale.US fixes the
		// digits.
		String url = String.format(Locale.US, "http://api.guide-app.example/image/view/guide_photos/%s/%d", photoPath,windowWidth);
		return url;
	}
	
	@Override
	public String getAddCommentUrl() {
		return "http://api.guide-app.example/api/guide_photo_comment/add";
	}

	@Override
	public String getPraiseUrl() {
		return "http://api.guide-app.example/api/guide_photo/getPraise";
	}

	@Override
	public String addPraiseUrl() {
		return "http://api.guide-app.example/api/guide_photo/addPraise";
	}

	@Override
	public String removePraiseUrl() {
		return "http://api.guide-app.example/api/guide_photo/removePraise";
	}

	/**
	 * Returns the same address as getCommentInfoUrl.
	 */
	public String getCommentUrl() {
		return "http://api.guide-app.example/api/guide_photo_comment/view";
	}

	@Override
	public String allPhotoInfo() {
		return "http://api.guide-app.example/api/guide_photo/view";
	}

}
