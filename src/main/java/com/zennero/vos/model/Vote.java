package com.zennero.vos.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Vote {

	private int newsFeedId;
	private String guid;
	private Integer ballotId;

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

	public Integer getBallotId() {
		return ballotId;
	}

	public void setBallotId(Integer ballotId) {
		this.ballotId = ballotId;
	}
}
