/*
 * Holds one partner profile as strings, plus a nested OutlookModel for appearance and negative
 * traits. Besides the profile fields it carries related data: several user ids, a user name,
 * same-city and sign-match flags, a city value, a relation value, sanguan text and a profile page
 * address. Ages, counts, sizes and flags are kept as strings and never parsed here, and every
 * field stays null until set. The pp_created accessors share the p_created field, so both accessor
 * pairs read and write one value.
 */
package com.ixvavo.model;

/**
 * 伴侣模型
 * 
 */
public class PartnerModel {

    private String pp_id;

    private String u_id;

    private String p_sex;

    private String p_avatar_path;

    /**
     * The _qn avatar path is a separate field from p_avatar_path; setting one leaves the other
     * unchanged, so both must be filled.
     */
    private String p_avatar_path_qn;

    /**
     * Age, counts and remaining times are strings; callers must parse them, and a non-numeric
     * value only fails at that point.
     */
    private String p_age;

   	/**
   	 * Avatar height and width are strings stored beside the avatar paths; nothing keeps them in
   	 * step when a path changes.
   	 */
   	private String p_avatar_height;
    
    private String p_avatar_width;

    private String u_name;// 用户名

    private String p_birthday;// 生日

    private String p_constellation;// 星座

    private String p_answer;

    private String p_status;// 状态

    private String p_kinds;// 类型

    /**
     * p_created is reached through two accessor pairs, getP_created/setP_created and
     * getPp_created/setPp_created; a write through either is seen by both getters.
     */
    private String p_created;// 创建时间

    private String p_updated;// 更新时间

    private String p_deleted;// 是否删除

    private String p_lefttimes;// 剩余次数

    private String p_counts;// 浏览数

    private String p_is_shared;// 是否分享

    /**
     * u_id1 and u_id2 are independent of u_id; the class never copies or compares them.
     */
    private String u_id1;

    private String u_id2;

    private String po_id;

    /**
     * The same-city and sign-match flags are plain strings set by callers; this class never
     * derives them from u_city or p_constellation.
     */
    private String is_samecity;// 是否同城

    private String is_matchCons;// 是否匹配星座

    /**
     * Held by reference: getOutlook returns the same instance, so changes made through it show up
     * in this model.
     */
    private OutlookModel outlook;// 外貌性格&负面性格

    private String u_city;// 同城与否判定条件

    private String relation;// 用户和伴侣关系
    
    /**
     * sanguan and sanguan_desc are set separately; neither setter fills the other.
     */
    private String sanguan;//三观
    
    private String sanguan_desc;//三观描述
    
    /**
     * Stored as given; no address format is checked.
     */
    private String p_full_url;//资料页地址

    public String getP_avatar_path_qn() {
        return p_avatar_path_qn;
    }

    public void setP_avatar_path_qn(String p_avatar_path_qn) {
        this.p_avatar_path_qn = p_avatar_path_qn;
    }

    public String getSanguan() {
        return sanguan;
    }

    public void setSanguan(String sanguan) {
        this.sanguan = sanguan;
    }

    public String getSanguan_desc() {
        return sanguan_desc;
    }

    public void setSanguan_desc(String sanguan_desc) {
        this.sanguan_desc = sanguan_desc;
    }

    public String getP_created() {
        return p_created;
    }

    public void setP_created(String p_created) {
        this.p_created = p_created;
    }

    public String getP_deleted() {
        return p_deleted;
    }

    public void setP_deleted(String p_deleted) {
        this.p_deleted = p_deleted;
    }

    public String getU_id2() {
        return u_id2;
    }

    public void setU_id2(String u_id2) {
        this.u_id2 = u_id2;
    }

    public String getP_sex() {
        return p_sex;
    }

    public void setP_sex(String p_sex) {
        this.p_sex = p_sex;
    }

    public String getP_avatar_path() {
        return p_avatar_path;
    }

    public void setP_avatar_path(String p_avatar_path) {
        this.p_avatar_path = p_avatar_path;
    }

    public String getP_updated() {
        return p_updated;
    }

    public void setP_updated(String p_updated) {
        this.p_updated = p_updated;
    }

    public String getP_counts() {
        return p_counts;
    }

    public void setP_counts(String p_counts) {
        this.p_counts = p_counts;
    }

    public String getU_id1() {
        return u_id1;
    }

    public void setU_id1(String u_id1) {
        this.u_id1 = u_id1;
    }

    public String getPo_id() {
        return po_id;
    }

    public void setPo_id(String po_id) {
        this.po_id = po_id;
    }

    public String getP_avatar_width() {
        return p_avatar_width;
    }

    public void setP_avatar_width(String p_avatar_width) {
        this.p_avatar_width = p_avatar_width;
    }

    public String getP_lefttimes() {
        return p_lefttimes;
    }

    public void setP_lefttimes(String p_lefttimes) {
        this.p_lefttimes = p_lefttimes;
    }

    public String getP_answer() {
        return p_answer;
    }

    public void setP_answer(String p_answer) {
        this.p_answer = p_answer;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getP_kinds() {
        return p_kinds;
    }

    public void setP_kinds(String p_kinds) {
        this.p_kinds = p_kinds;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getP_age() {
        return p_age;
    }

    public void setP_age(String p_age) {
        this.p_age = p_age;
    }

    public String getP_avatar_height() {
        return p_avatar_height;
    }

    public void setP_avatar_height(String p_avatar_height) {
        this.p_avatar_height = p_avatar_height;
    }

    public String getP_status() {
        return p_status;
    }

    public void setP_status(String p_status) {
        this.p_status = p_status;
    }

    public String getP_is_shared() {
        return p_is_shared;
    }

    public void setP_is_shared(String p_is_shared) {
        this.p_is_shared = p_is_shared;
    }

    public String getPp_id() {
        return pp_id;
    }

    public void setPp_id(String pp_id) {
        this.pp_id = pp_id;
    }

    public String getU_city() {
        return u_city;
    }

    public void setU_city(String u_city) {
        this.u_city = u_city;
    }

    public String getP_constellation() {
        return p_constellation;
    }

    public void setP_constellation(String p_constellation) {
        this.p_constellation = p_constellation;
    }

    /**
     * Returns p_created, the same value getP_created returns.
     */
    public String getPp_created() {
        return p_created;
    }

    /**
     * Writes p_created, replacing whatever setP_created stored; for example setP_created("a") then
     * setPp_created("b") leaves both getters returning "b".
     */
    public void setPp_created(String pp_created) {
        this.p_created = pp_created;
    }

    public String getP_birthday() {
        return p_birthday;
    }

    public void setP_birthday(String p_birthday) {
        this.p_birthday = p_birthday;
    }

    public OutlookModel getOutlook() {
        return outlook;
    }

    /**
     * Stores the reference as given; null is accepted and getOutlook then returns null.
     */
    public void setOutlook(OutlookModel outlook) {
        this.outlook = outlook;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getIs_samecity() {
        return is_samecity;
    }

    public void setIs_samecity(String is_samecity) {
        this.is_samecity = is_samecity;
    }

    public String getIs_matchCons() {
        return is_matchCons;
    }

    public void setIs_matchCons(String is_matchCons) {
        this.is_matchCons = is_matchCons;
    }

    public String getP_full_url() {
        return p_full_url;
    }

    public void setP_full_url(String p_full_url) {
        this.p_full_url = p_full_url;
    }
}
