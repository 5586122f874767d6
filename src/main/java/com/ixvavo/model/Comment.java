/*
 * Holds one topic comment as parsed from the server: the author's id, name and avatar, the
 * message, the id and name of the user it replies to, the creation time and a list of thumbnails.
 */
package com.ixvavo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题评论（group/topicview 的 list 元素）。tc_replyuid 为 "0" 表示不是回复。
 */
public class Comment {
	private String u_id;
	private String u_name;
	private String u_avatar_path;
	private String tc_message;
	private String tc_replyuid;
	private String reply_u_name;
	private String tc_created;
	/**
	 * A new Comment returns an empty list rather than null.
	 */
	private List<TopicThumbsModel> tc_thumbs = new ArrayList<TopicThumbsModel>();

	public String getU_id() {
		return u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public String getTc_message() {
		return tc_message;
	}

	public String getTc_replyuid() {
		return tc_replyuid;
	}

	public String getReply_u_name() {
		return reply_u_name;
	}

	public String getTc_created() {
		return tc_created;
	}

	public List<TopicThumbsModel> getTc_thumbs() {
		return tc_thumbs;
	}
}
