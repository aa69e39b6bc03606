package com.zennero.vos.dto;

import com.zennero.vos.model.Ballot;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BallotContainer extends BaseContainer {

	private String userGuid;
	private int newsFeedId;
	private String pollQuestion;
	private String tags;
	private List<Ballot> ballots;

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public int getNewsFeedId() {
		return newsFeedId;
	}

	public void setNewsFeedId(int newsFeedId) {
		this.newsFeedId = newsFeedId;
	}

	public String getPollQuestion() {
		return pollQuestion;
	}

	public void setPollQuestion(String pollQuestion) {
		this.pollQuestion = pollQuestion;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public List<Ballot> getBallots() {
		return ballots;
	}

	public void setBallots(List<Ballot> ballots) {
		this.ballots = ballots;
	}
}
