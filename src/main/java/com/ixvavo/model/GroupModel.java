/*
 * A serializable group record that shares many field names with GroupInfo. It stores image size as
 * separate width and height strings and adds a single TopicModel, a topic list and a count. Its
 * two topic getters create their object on first read when the field is null, and then keep it.
 * Callers therefore get a non-null TopicModel and list, and changes to them persist. A setter can
 * put null back, after which the next get builds a fresh empty one.
 */
package com.ixvavo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupModel implements Serializable{
	/**
	 * Fixed serialization id; every object reachable from the fields, including topicModel and the
	 * elements of topicList, must itself be serializable for writing a GroupModel to succeed.
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	private String g_background;
	private String g_id;
	private String g_title;
	private String g_image_path;
	private String t_count;
	
	private String g_name;
	/**
	 * Being a primitive int, join_group starts at 0 rather than null.
	 */
	private int join_group;
	private String g_image_width;
	private String g_image_height;
	private String g_backcolor;
	private String g_ishot;
	public String getG_background() {
		return g_background;
	}
	public void setG_background(String g_background) {
		this.g_background = g_background;
	}
	public String getG_id() {
		return g_id;
	}
	public void setG_id(String g_id) {
		this.g_id = g_id;
	}
	public String getG_title() {
		return g_title;
	}
	public void setG_title(String g_title) {
		this.g_title = g_title;
	}
	public String getG_image_path() {
		return g_image_path;
	}
	public void setG_image_path(String g_image_path) {
		this.g_image_path = g_image_path;
	}
	public String getT_count() {
		return t_count;
	}
	public void setT_count(String t_count) {
		this.t_count = t_count;
	}
	public String getG_name() {
		return g_name;
	}
	public void setG_name(String g_name) {
		this.g_name = g_name;
	}
	public int getJoin_group() {
		return join_group;
	}
	public void setJoin_group(int join_group) {
		this.join_group = join_group;
	}
	public String getG_image_width() {
		return g_image_width;
	}
	public void setG_image_width(String g_image_width) {
		this.g_image_width = g_image_width;
	}
	public String getG_image_height() {
		return g_image_height;
	}
	public void setG_image_height(String g_image_height) {
		this.g_image_height = g_image_height;
	}
	public String getG_backcolor() {
		return g_backcolor;
	}
	public void setG_backcolor(String g_backcolor) {
		this.g_backcolor = g_backcolor;
	}
	public String getG_ishot() {
		return g_ishot;
	}
	public void setG_ishot(String g_ishot) {
		this.g_ishot = g_ishot;
	}
	
	/**
	 * count is a separate field from t_count; neither is derived from the other or from the size
	 * of topicList.
	 */
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public TopicModel getTopicModel() {
		// On first read this stores a new TopicModel, unlike FeedCommentModel's user getters,
		// which discard their fallback each time.
		if(topicModel==null){
			topicModel = new TopicModel();
		}
		return topicModel;
	}
	public void setTopicModel(TopicModel topicModel) {
		this.topicModel = topicModel;
	}
	private TopicModel topicModel;
	private String count;
	private List<TopicModel> topicList;
	public List<TopicModel> getTopicList() {
		// Applies the same lazy pattern to the list: the ArrayList is created once and kept. For
		// example, getTopicList().add(x) on a fresh model is still there on the next
		// getTopicList().
		if(topicList==null){
			topicList = new ArrayList<TopicModel>();
		}
		return topicList;
	}
	public void setTopicList(List<TopicModel> topicList) {
		this.topicList = topicList;
	}
	/**
	 * Static accessor that returns the serialization constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
