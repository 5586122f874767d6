/*
 * Holds one topic for listing: its id, title, message, a cover thumbnail with size and two path
 * fields, counts, timestamps, group fields such as id, title, wave image, size and background
 * colour, the poster's id, name and two avatar paths, a participant count, a type and a list of
 * thumbnails. The getG_name and setG_name pair has no field of its own and works on g_title, so
 * name and title are one value. The thumbnail list starts null and holds whatever list its setter
 * is given. All other fields are strings, null until set.
 */
package com.ixvavo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 话题
 *
 */
public class TopicModel implements Serializable {

    /**
     * Carries the same serialVersionUID value as TopicInfoModel; each class checks it only against
     * its own serialized form, so the shared number links nothing.
     */
    private static final long serialVersionUID = 3853165412988062660L;

    private String t_id;

    private String t_title;

    private String t_message;

    private String t_thumb_path;

    /**
     * comment_num, t_count and user_num are strings; parse before arithmetic or numeric sorting,
     * since string order puts "10" before "9".
     */
    private String comment_num;// 评论数

    private String t_thumb_width;

    private String t_thumb_height;

    private String t_created;

    private String t_updated;

    private String g_id;// 话题类型

    /**
     * g_title also backs getG_name and setG_name, so two setters write it and the last call wins.
     */
    private String g_title;

    private String g_image_path;// 话题波浪图

    private String t_count;

    private String g_image_width;

    private String g_image_height;

    private String g_backcolor;// 背景色

    private String u_id;

    private String u_name;// 话题发布者

    private String u_avatar_path;// 发布者头像

    /**
     * The _qn thumbnail and avatar paths are separate from t_thumb_path and u_avatar_path; no
     * setter fills one from the other.
     */
    private String t_thumb_path_qn;// 话题图片(七牛)

    private String u_avatar_path_qn;// 用户头像(七牛)

    private String user_num;// 参与人数

    /**
     * type is raw text; the class attaches no meaning to its values.
     */
    private String type;// 类型

    /**
     * No default: getTc_thumb_path_qn returns null until the setter runs, unlike TopicInfoModel's
     * list, which starts empty.
     */
    private List<TopicThumbsModel> tc_thumb_path_qn;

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
     * Returns g_title: after setG_title("A") then setG_name("B"), both getG_title and getG_name
     * return "B".
     */
    public String getG_name() {
        return g_title;
    }

    // 名称存入 g_title
    public void setG_name(String g_name) {
        this.g_title = g_name;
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

    public String getT_thumb_path_qn() {
        return t_thumb_path_qn;
    }

    public void setT_thumb_path_qn(String t_thumb_path_qn) {
        this.t_thumb_path_qn = t_thumb_path_qn;
    }

    public String getU_avatar_path_qn() {
        return u_avatar_path_qn;
    }

    public void setU_avatar_path_qn(String u_avatar_path_qn) {
        this.u_avatar_path_qn = u_avatar_path_qn;
    }

    public String getUser_num() {
        return user_num;
    }

    public void setUser_num(String user_num) {
        this.user_num = user_num;
    }

    public List<TopicThumbsModel> getTc_thumb_path_qn() {
        return tc_thumb_path_qn;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it show up here;
     * null is accepted.
     */
    public void setTc_thumb_path_qn(List<TopicThumbsModel> tc_thumb_path_qn) {
        this.tc_thumb_path_qn = tc_thumb_path_qn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
