/*
 * Serializable pairing of one GroupInfo with a list of TopicInfoModel entries. There are no
 * defaults, so both getters return null until their setters are called, and the list is returned
 * as the same stored reference.
 */
package com.ixvavo.model;

import java.io.Serializable;
import java.util.List;

public class GroupTopicModel implements Serializable{
	private static final long serialVersionUID = 3853165412988062660L;
	private GroupInfo groupinfo;
	public GroupInfo getGroupinfo() {
		return groupinfo;
	}
	public void setGroupinfo(GroupInfo groupinfo) {
		this.groupinfo = groupinfo;
	}
	public List<TopicInfoModel> getList() {
		return list;
	}
	public void setList(List<TopicInfoModel> list) {
		this.list = list;
	}
	private List<TopicInfoModel> list;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
