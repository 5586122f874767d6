/*
 * Holds one partner-condition record: its id, the owning user id, a kinds value and created and
 * updated times, all unvalidated strings that stay null until set.
 */
package com.ixvavo.model;

/**
 * 伴侣条件模型
 * 
 */
public class PartnerConditionModel {

    private String pc_id;

    private String u_id;

    /**
     * pc_kinds is stored as raw text; the class never splits or checks it.
     */
    private String pc_kinds;

    /**
     * Timestamps are strings, so ordering them depends on the format callers store.
     */
    private String pc_created;

    private String pc_updated;

    public String getPc_updated() {
        return pc_updated;
    }

    public void setPc_updated(String pc_updated) {
        this.pc_updated = pc_updated;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getPc_created() {
        return pc_created;
    }

    public void setPc_created(String pc_created) {
        this.pc_created = pc_created;
    }

    public String getPc_id() {
        return pc_id;
    }

    public void setPc_id(String pc_id) {
        this.pc_id = pc_id;
    }

    public String getPc_kinds() {
        return pc_kinds;
    }

    public void setPc_kinds(String pc_kinds) {
        this.pc_kinds = pc_kinds;
    }
}
