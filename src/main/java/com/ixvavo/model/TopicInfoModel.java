/*
 * Holds the detail of one topic: its id, title, message, a cover thumbnail with size, a list of
 * extra thumbnails, count fields, timestamps, group fields such as id, title, name, wave image,
 * size and background colour, and the poster's id, name and avatar. The thumbnail list is created
 * empty with the object and has only a getter, so callers fill it by adding to the list it
 * returns. g_name and g_title are separate fields here. All other fields are strings that stay
 * null until set.
 */
package com.ixvavo.model;

import java.io.Serializable;

/**
 * 话题详细信息
 *
 */
public class TopicInfoModel implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read back after compatible changes;
     * the thumbnail list serializes with the object because ArrayList and TopicThumbsModel are
     * both Serializable.
     */
    private static final long serialVersionUID = 3853165412988062660L;

    private String t_id;

    private String t_title;

    private String t_message;

    private String t_thumb_path;

    /**
     * Starts as an empty ArrayList so getT_thumbs never returns null; with no setter, the
     * thumbnails change only by mutating this list.
     */
    private java.util.List<TopicThumbsModel> t_thumbs = new java.util.ArrayList<TopicThumbsModel>();

    /**
     * Returns the live list, not a copy: add, remove or clear on the result changes this model,
     * and every caller holding it sees the same contents.
     */
    public java.util.List<TopicThumbsModel> getT_thumbs() {
        return t_thumbs;
    }

    /**
     * Counts are strings; a caller summing or sorting them must parse them first.
     */
    private String comment_num;// 评论数

    private String t_thumb_width;

    private String t_thumb_height;

    private String t_created;

    private String t_updated;

    private String g_id;// 话题类型

    private String g_title;

    private String g_image_path;// 话题波浪图

    /**
     * t_count and count are two separate fields with no link between them; setting one leaves the
     * other as it was.
     */
    private String t_count;

    private String g_image_width;

    private String g_image_height;

    /**
     * Stored as given; no colour format is checked.
     */
    private String g_backcolor;// 背景色

    private String u_id;

    private String u_name;// 话题发布者

    private String u_avatar_path;// 发布者头像

    private String count;

    private String g_name;

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getT_title() {
        return t_title;
    }

    public void setT_title(String t_title) {
        this.t_title = t_title;
    }

    public String getT_message() {
        return t_message;
    }

    public void setT_message(String t_message) {
        this.t_message = t_message;
    }

    public String getT_thumb_path() {
        return t_thumb_path;
    }

    public void setT_thumb_path(String t_thumb_path) {
        this.t_thumb_path = t_thumb_path;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getT_thumb_width() {
        return t_thumb_width;
    }

    public void setT_thumb_width(String t_thumb_width) {
        this.t_thumb_width = t_thumb_width;
    }

    public String getT_thumb_height() {
        return t_thumb_height;
    }

    public void setT_thumb_height(String t_thumb_height) {
        this.t_thumb_height = t_thumb_height;
    }

    public String getT_created() {
        return t_created;
    }

    public void setT_created(String t_created) {
        this.t_created = t_created;
    }

    public String getT_updated() {
        return t_updated;
    }

    public void setT_updated(String t_updated) {
        this.t_updated = t_updated;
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

    /**
     * Unlike TopicModel, g_name is its own field here, so setG_title does not change what
     * getG_name returns.
     */
    public String getG_name() {
        return g_name;
    }

    // 名称存入 g_name
    public void setG_name(String g_name) {
        this.g_name = g_name;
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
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

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getU_avatar_path() {
        return u_avatar_path;
    }

    public void setU_avatar_path(String u_avatar_path) {
        this.u_avatar_path = u_avatar_path;
    }

}
