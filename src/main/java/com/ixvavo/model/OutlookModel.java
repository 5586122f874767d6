/*
 * Carries one appearance-and-personality entry as five strings: an id, a name, the matching signs,
 * a description and a negative-trait text. No field has a default, so each getter returns null
 * until its setter runs, and no value is checked or parsed.
 */
package com.ixvavo.model;

/**
 * 外貌性格模型
 *
 */
public class OutlookModel {
    
    private String po_name;

    private String po_id;

    /**
     * Kept as a single unparsed string.
     */
    private String po_fit;// 匹配星座

    private String po_desc;// 外貌性格描述

    private String po_destroy_desc;// 负面性格

    public String getPo_name() {
        return po_name;
    }

    public void setPo_name(String po_name) {
        this.po_name = po_name;
    }

    public String getPo_fit() {
        return po_fit;
    }

    public void setPo_fit(String po_fit) {
        this.po_fit = po_fit;
    }

    public String getPo_desc() {
        return po_desc;
    }

    public void setPo_desc(String po_desc) {
        this.po_desc = po_desc;
    }

    public String getPo_destroy_desc() {
        return po_destroy_desc;
    }

    public void setPo_destroy_desc(String po_destroy_desc) {
        this.po_destroy_desc = po_destroy_desc;
    }

    public String getPo_id() {
        return po_id;
    }

    public void setPo_id(String po_id) {
        this.po_id = po_id;
    }
}
