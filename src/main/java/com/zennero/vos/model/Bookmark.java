package com.zennero.vos.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bookmark {

	private int newsFeedId;
	private String guid;

	public int getNewsFeedId() {
		return newsFeedId;
	}

	public void setNewsFeedId(int newsFeedId) {
		this.newsFeedId = newsFeedId;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
