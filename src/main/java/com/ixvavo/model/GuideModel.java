/*
 * Serializable profile of a guide user. It covers identity, contact details, personal details,
 * area codes and names, service description, status flags, avatar paths and a list of PraiseModel
 * entries. Each getter returns exactly what its setter stored, with no defaults, so every field is
 * null until set and the list comes back as the same reference. All values, including age,
 * birthday, heat and the status and deleted flags, are strings; any numeric or date use needs
 * parsing by the caller.
 */
package com.ixvavo.model;

import java.io.Serializable;
import java.util.List;

public class GuideModel  implements Serializable{
	
	
	/**
	 * An explicit id keeps serialized instances readable across changes that Java serialization
	 * treats as compatible, such as adding a field. Changing this value makes previously
	 * serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String gu_created;
	private String ar_type;
	private String ar_sname;
	private String u_id;
	private String ar_pcode;
	/**
	 * gu_service_types and gu_service_info are separate strings; nothing here splits, parses or
	 * checks one against the other.
	 */
	private String gu_service_types;
	private String gu_service_info;
	private String gu_constellation;
	private String ar_pname;
	private String gu_mobile;
	private String u_status;
	private String gu_status;
	private String ar_cc_code;
	private String gu_updated;
	/**
	 * gu_introduce and gu_intro_desc (below) are two independent text fields, and setting one does
	 * not change the other.
	 */
	private String gu_introduce;
	/**
	 * The two avatar paths, gu_avatar_path and gu_avatar_path_qn, are stored separately, and
	 * neither is computed from the other.
	 */
	private String gu_avatar_path;
	private String gu_avatar_path_qn;
	private String u_name;
	private String gu_sex;
	private String gu_deleted;
	/**
	 * Age and birthday are kept separately as text, so nothing recalculates gu_age when
	 * gu_birthday changes.
	 */
	private String gu_age;
	/**
	 * Returned and replaced as a reference, so a caller that adds to getList() changes this
	 * guide's list, and the getter returns null until setList is called.
	 */
	private List<PraiseModel> list;
	private String gu_intro_desc;
	private String gu_birthday;
	private String gu_heat;
	
	/**
	 * gu_reviewed, gu_status, gu_deleted and u_status are distinct flags; the class applies no
	 * rule linking their values.
	 */
	private String gu_reviewed;
	public String getGu_birthday() {
		return gu_birthday;
	}
	public void setGu_birthday(String gu_birthday) {
		this.gu_birthday = gu_birthday;
	}
	public String getGu_heat() {
		return gu_heat;
	}
	public void setGu_heat(String gu_heat) {
		this.gu_heat = gu_heat;
	}
	public String getGu_avatar_path() {
		return gu_avatar_path;
	}
	public void setGu_avatar_path(String gu_avatar_path) {
		this.gu_avatar_path = gu_avatar_path;
	}
	public String getAr_pname() {
		return ar_pname;
	}
	public void setAr_pname(String ar_pname) {
		this.ar_pname = ar_pname;
	}
	public String getGu_constellation() {
		return gu_constellation;
	}
	public void setGu_constellation(String gu_constellation) {
		this.gu_constellation = gu_constellation;
	}
	public String getGu_mobile() {
		return gu_mobile;
	}
	public void setGu_mobile(String gu_mobile) {
		this.gu_mobile = gu_mobile;
	}
	public String getU_status() {
		return u_status;
	}
	public void setU_status(String u_status) {
		this.u_status = u_status;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getAr_pcode() {
		return ar_pcode;
	}
	public void setAr_pcode(String ar_pcode) {
		this.ar_pcode = ar_pcode;
	}
	public String getU_name() {
		return u_name;
	}
	public void setU_name(String u_name) {
		this.u_name = u_name;
	}
	public String getGu_reviewed() {
		return gu_reviewed;
	}
	public void setGu_reviewed(String gu_reviewed) {
		this.gu_reviewed = gu_reviewed;
	}
	public String getGu_deleted() {
		return gu_deleted;
	}
	public void setGu_deleted(String gu_deleted) {
		this.gu_deleted = gu_deleted;
	}
	public String getGu_updated() {
		return gu_updated;
	}
	public void setGu_updated(String gu_updated) {
		this.gu_updated = gu_updated;
	}
	public String getGu_created() {
		return gu_created;
	}
	public void setGu_created(String gu_created) {
		this.gu_created = gu_created;
	}
	public String getGu_status() {
		return gu_status;
	}
	public void setGu_status(String gu_status) {
		this.gu_status = gu_status;
	}
	public String getGu_intro_desc() {
		return gu_intro_desc;
	}
	public void setGu_intro_desc(String gu_intro_desc) {
		this.gu_intro_desc = gu_intro_desc;
	}
	public String getAr_sname() {
		return ar_sname;
	}
	public void setAr_sname(String ar_sname) {
		this.ar_sname = ar_sname;
	}
	public String getGu_sex() {
		return gu_sex;
	}
	public void setGu_sex(String gu_sex) {
		this.gu_sex = gu_sex;
	}
	public String getGu_introduce() {
		return gu_introduce;
	}
	public void setGu_introduce(String gu_introduce) {
		this.gu_introduce = gu_introduce;
	}
	public String getGu_service_types() {
		return gu_service_types;
	}
	public void setGu_service_types(String gu_service_types) {
		this.gu_service_types = gu_service_types;
	}
	public String getAr_scode() {
		return ar_scode;
	}
	public void setAr_scode(String ar_scode) {
		this.ar_scode = ar_scode;
	}
	/**
	 * ar_scode is declared between the accessors and has its own getter and setter, independent of
	 * ar_pcode.
	 */
	private String ar_scode;
	public String getGu_age() {
		return gu_age;
	}
	public void setGu_age(String gu_age) {
		this.gu_age = gu_age;
	}
	public List<PraiseModel> getList() {
		return list;
	}
	public void setList(List<PraiseModel> list) {
		this.list = list;
	}
	public String getAr_type() {
		return ar_type;
	}
	public void setAr_type(String ar_type) {
		this.ar_type = ar_type;
	}
	public String getAr_cc_code() {
		return ar_cc_code;
	}
	public void setAr_cc_code(String ar_cc_code) {
		this.ar_cc_code = ar_cc_code;
	}
	public String getGu_service_info() {
		return gu_service_info;
	}
	public void setGu_service_info(String gu_service_info) {
		this.gu_service_info = gu_service_info;
	}

	public String getAr_cc_scode() {
		return ar_cc_scode;
	}
	public void setAr_cc_scode(String ar_cc_scode) {
		this.ar_cc_scode = ar_cc_scode;
	}
	/**
	 * ar_cc_scode is independent of ar_cc_code; setting one leaves the other unchanged.
	 */
	private String ar_cc_scode;
	public String getGu_avatar_path_qn() {
		return gu_avatar_path_qn;
	}
	public void setGu_avatar_path_qn(String gu_avatar_path_qn) {
		this.gu_avatar_path_qn = gu_avatar_path_qn;
	}
}
