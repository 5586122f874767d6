/*
 * Holds a group's descriptive data: names, title, image and background paths with their size
 * strings, colour, hot flag and counts. The fields are set and read through getters and setters
 * with no logic. Every field except join_group is a String, so widths, heights and counts are
 * stored as text and need parsing before any arithmetic. join_group is an int and therefore reads
 * 0, not null, before it is set.
 */
package com.ixvavo.model;

public class GroupInfo{
	private String g_backcolor;
	
	public String getG_backcolor() {
		return g_backcolor;
	}
	public void setG_backcolor(String g_backcolor) {
		this.g_backcolor = g_backcolor;
	}
	public int getJoin_group() {
		return join_group;
	}
	public void setJoin_group(int join_group) {
		this.join_group = join_group;
	}
	/**
	 * g_back_wh, g_back_w and g_back_h are independent fields; setting the width and height does
	 * not fill g_back_wh.
	 */
	public String getG_back_wh() {
		return g_back_wh;
	}
	public void setG_back_wh(String g_back_wh) {
		this.g_back_wh = g_back_wh;
	}
	public String getG_back_h() {
		return g_back_h;
	}
	public void setG_back_h(String g_back_h) {
		this.g_back_h = g_back_h;
	}
	/**
	 * t_count is text, so comparing two counts as strings orders them by characters, not by value;
	 * for example, "10" sorts before "9".
	 */
	public String getT_count() {
		return t_count;
	}
	public void setT_count(String t_count) {
		this.t_count = t_count;
	}
	public String getG_created() {
		return g_created;
	}
	public void setG_created(String g_created) {
		this.g_created = g_created;
	}
	public String getG_name() {
		return g_name;
	}
	public void setG_name(String g_name) {
		this.g_name = g_name;
	}
	public String getG_back_w() {
		return g_back_w;
	}
	public void setG_back_w(String g_back_w) {
		this.g_back_w = g_back_w;
	}
	/**
	 * Image size is held in a single g_image_wh string here, whereas GroupModel keeps the width
	 * and height as two separate fields.
	 */
	public String getG_image_wh() {
		return g_image_wh;
	}
	public void setG_image_wh(String g_image_wh) {
		this.g_image_wh = g_image_wh;
	}
	public String getG_background() {
		return g_background;
	}
	public void setG_background(String g_background) {
		this.g_background = g_background;
	}
	public String getG_image_path() {
		return g_image_path;
	}
	public void setG_image_path(String g_image_path) {
		this.g_image_path = g_image_path;
	}
	public String getG_title() {
		return g_title;
	}
	public void setG_title(String g_title) {
		this.g_title = g_title;
	}
	public String getG_id() {
		return g_id;
	}
	public void setG_id(String g_id) {
		this.g_id = g_id;
	}
	public String getG_ishot() {
		return g_ishot;
	}
	public void setG_ishot(String g_ishot) {
		this.g_ishot = g_ishot;
	}
	/**
	 * These fields are declared after the accessors; the position has no effect on behaviour.
	 */
	private String g_created;
	private String g_name;
	private String g_back_w;
	private String g_back_wh;
	private String t_count;
	private String g_image_wh;
	private String g_back_h;
	private String g_id;
	
	private String g_ishot;
	private String g_background;
	private String g_image_path;
	private String g_title;
	/**
	 * Being a primitive int, join_group cannot hold null and starts at 0.
	 */
	private int join_group;
	
	
}
