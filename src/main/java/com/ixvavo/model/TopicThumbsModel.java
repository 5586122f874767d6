/*
 * Describes one topic image: a plain path, a _qn path, and width and height as strings, all null
 * until set.
 */
package com.ixvavo.model;

/**
 * 话题配图实体
 *
 */
public class TopicThumbsModel implements java.io.Serializable {

    /**
     * Serializable with no explicit serialVersionUID, so Java computes one from the class shape
     * and changing the fields alters it.
     */
    private String thumb_path_qn;

    private String thumb_path;

    public String getThumb_path() {
        return thumb_path;
    }

    /**
     * Width and height are strings kept apart from the paths; nothing keeps them matched to either
     * image path.
     */
    private String thumb_w;

    private String thumb_h;

    public String getThumb_path_qn() {
        return thumb_path_qn;
    }

    public void setThumb_path_qn(String thumb_path_qn) {
        this.thumb_path_qn = thumb_path_qn;
    }

    public String getThumb_w() {
        return thumb_w;
    }

    public void setThumb_w(String thumb_w) {
        this.thumb_w = thumb_w;
    }

    public String getThumb_h() {
        return thumb_h;
    }

    public void setThumb_h(String thumb_h) {
        this.thumb_h = thumb_h;
    }
}
