/*
 * Serializable record of one weather entry, filled from JSON by Jackson, with unknown properties
 * dropped. Every field is a String, so Java serialization needs nothing more. Each field has a
 * getter and setter pair that stores or returns the value without checks or conversion.
 */
package com.zennero.vos.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ignore unmapped properties
@JsonIgnoreProperties(ignoreUnknown = true)
public class BgFeed implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5134160452365387834L;

	/**
	 * The fields are private, so Jackson binds them through the accessor pairs below. Property
	 * names follow the accessors, e.g. getfNum and setfNum map to the JSON name fNum.
	 */
	private String cond;
	/**
	 * All values stay as strings: null means the property was absent, and no numeric text is
	 * parsed or range-checked here.
	 */
	private String fNum;
	private String fDeg;
	private String cNum;
	private String cDeg;
	private String hiF;
	private String hiC;
	private String loF;
	private String loC;
	/**
	 * Stored exactly as given; nothing here checks that photoUrl or byUrl is a well-formed URL.
	 */
	private String photoUrl;
	private String by;
	private String name;
	private String region;
	private String byUrl;

	public String getCond() {
		return cond;
	}

	public void setCond(String cond) {
		this.cond = cond;
	}

	public String getfNum() {
		return fNum;
	}

	public void setfNum(String fNum) {
		this.fNum = fNum;
	}

	public String getfDeg() {
		return fDeg;
	}

	public void setfDeg(String fDeg) {
		this.fDeg = fDeg;
	}

	public String getcNum() {
		return cNum;
	}

	public void setcNum(String cNum) {
		this.cNum = cNum;
	}

	public String getcDeg() {
		return cDeg;
	}

	public void setcDeg(String cDeg) {
		this.cDeg = cDeg;
	}

	public String getHiF() {
		return hiF;
	}

	public void setHiF(String hiF) {
		this.hiF = hiF;
	}

	public String getHiC() {
		return hiC;
	}

	public void setHiC(String hiC) {
		this.hiC = hiC;
	}
	
	public String getLoF() {
		return loF;
	}

	public void setLoF(String loF) {
		this.loF = loF;
	}

	public String getLoC() {
		return loC;
	}

	public void setLoC(String loC) {
		this.loC = loC;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getByUrl() {
		return byUrl;
	}

	public void setByUrl(String byUrl) {
		this.byUrl = byUrl;
	}



}
