/*
 * Describes one album photo: its id, pixel width and height, owning user id, a status value,
 * creation time and image path. All are strings that stay null until set, and nothing here parses
 * the size or checks the path.
 */
package com.ixvavo.model;

/**
 * 相册模型
 * 
 * 
 */
public class PhotoModel {

    private String pph_id;// 唯一标识id

    /**
     * Width and height are strings, so a caller computing an aspect ratio must parse both and
     * handle null or non-numeric text.
     */
    private String pph_width;// 图片宽

    private String pph_height;// 图片高

    private String u_id;//所属用户id

    private String pph_status;//类型

    private String pph_created;//创建时间
    
    private String pph_path;//图片地址

    public String getPph_id() {
        return pph_id;
    }

    public void setPph_id(String pph_id) {
        this.pph_id = pph_id;
    }

    public String getPph_height() {
        return pph_height;
    }

    public void setPph_height(String pph_height) {
        this.pph_height = pph_height;
    }

    public String getPph_width() {
        return pph_width;
    }

    public void setPph_width(String pph_width) {
        this.pph_width = pph_width;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getPph_status() {
        return pph_status;
    }

    public void setPph_status(String pph_status) {
        this.pph_status = pph_status;
    }

    public String getPph_created() {
        return pph_created;
    }

    public void setPph_created(String pph_created) {
        this.pph_created = pph_created;
    }

    public String getPph_path() {
        return pph_path;
    }

    public void setPph_path(String pph_path) {
        this.pph_path = pph_path;
    }
   
}
