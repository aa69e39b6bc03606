/*
 * Plain data holder for one ballot, filled from JSON by Jackson, which skips any property this
 * class does not declare.
 */
package com.zennero.vos.model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ignore unmapped properties
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ballot {
	
	/**
	 * Boxed, so an absent id stays null, while the primitive pollCount and newsFeedId default to
	 * 0.
	 */
	private Integer id; 
	private String selection;
	private int pollCount;
	private Date createdDate;

	private int newsFeedId;
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getSelection() {
		return selection;
	}
	
	public void setSelection(String selection) {
		this.selection = selection;
	}
	
	public int getPollCount() {
		return pollCount;
	}
	
	public void setPollCount(int pollCount) {
		this.pollCount = pollCount;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public int getNewsFeedId() {
		return newsFeedId;
	}

	public void setNewsFeedId(int newsFeedId) {
		this.newsFeedId = newsFeedId;
	}
}
