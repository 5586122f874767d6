/*
 * Carries nine String fields, each with a plain getter and setter that store and return the value
 * as given; an unset field reads as null.
 */
package com.ixvavo.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape. Adding, removing
 * or retyping a field changes that value, and objects serialized before the change can no longer
 * be read.
 */
public class UpdateInfo implements Serializable {
	String v_id;
	String v_type;
	String v_title;
	/**
	 * v_version and v_userversion are separate Strings; nothing here compares or orders them.
	 */
	String v_version;
	String v_userversion;
	String v_mustupdate;
	String v_introduction;
	String v_updateaddress;
	String release_time;
	public String getV_id() {
		return v_id;
	}
	public void setV_id(String v_id) {
		this.v_id = v_id;
	}
	public String getV_type() {
		return v_type;
	}
	public void setV_type(String v_type) {
		this.v_type = v_type;
	}
	public String getV_title() {
		return v_title;
	}
	public void setV_title(String v_title) {
		this.v_title = v_title;
	}
	public String getV_version() {
		return v_version;
	}
	public void setV_version(String v_version) {
		this.v_version = v_version;
	}
	public String getV_userversion() {
		return v_userversion;
	}
	public void setV_userversion(String v_userversion) {
		this.v_userversion = v_userversion;
	}
	public String getV_mustupdate() {
		return v_mustupdate;
	}
	public void setV_mustupdate(String v_mustupdate) {
		this.v_mustupdate = v_mustupdate;
	}
	public String getV_introduction() {
		return v_introduction;
	}
	public void setV_introduction(String v_introduction) {
		this.v_introduction = v_introduction;
	}
	public String getV_updateaddress() {
		return v_updateaddress;
	}
	public void setV_updateaddress(String v_updateaddress) {
		this.v_updateaddress = v_updateaddress;
	}
	public String getRelease_time() {
		return release_time;
	}
	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}


}
