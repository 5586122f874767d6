/*
 * Bundles one TravelInfoModel, a list of TravelCommentModel, and String counts and paging values
 * into one Serializable object. Its accessors store and return references as given.
 */
package com.ixvavo.model;

import java.io.Serializable;
import java.util.List;

public class TravelShowModel implements Serializable {

	private static final long serialVersionUID = 3853165412988062660L;
	/**
	 * Serializing this object works only if the assigned List is itself serializable, as ArrayList
	 * is. The setter keeps the caller's list rather than a copy, so later changes to that list
	 * show up here.
	 */
	private List<TravelCommentModel> commentlist;
	private TravelInfoModel travelinfo;
	private String commencount;
	private String usercount;
	private String page;
	private String perpage;

	public List<TravelCommentModel> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(List<TravelCommentModel> commentlist) {
		this.commentlist = commentlist;
	}

	public TravelInfoModel getTravelinfo() {
		return travelinfo;
	}

	public void setTravelinfo(TravelInfoModel travelinfo) {
		this.travelinfo = travelinfo;
	}

	public String getCommencount() {
		return commencount;
	}

	public void setCommencount(String commencount) {
		this.commencount = commencount;
	}

	public String getUsercount() {
		return usercount;
	}

	public void setUsercount(String usercount) {
		this.usercount = usercount;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPerpage() {
		return perpage;
	}

	public void setPerpage(String perpage) {
		this.perpage = perpage;
	}

}
