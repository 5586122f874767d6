/*
 * Groups a topic, its group and one page of its comments into one object.
 */
package com.ixvavo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * group/topicview 的 data：话题、所在小组和一页评论
 */
public class TopicCommentModel {
	private TopicInfoModel topicinfo;
	private GroupInfo groupinfo;
	/**
	 * A new instance returns an empty list rather than null.
	 */
	private List<Comment> list = new ArrayList<Comment>();

	public TopicInfoModel getTopicinfo() {
		return topicinfo;
	}

	public GroupInfo getGroupinfo() {
		return groupinfo;
	}

	public List<Comment> getList() {
		return list;
	}
}
