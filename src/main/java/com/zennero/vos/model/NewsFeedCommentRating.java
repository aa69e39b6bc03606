package com.zennero.vos.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeedCommentRating {

	private int newsFeedCommentRating;
	private int newsFeedId;
	private int newsFeedCommentId;
	private String guid;
	private String reviewerGuid;

	public int getNewsFeedCommentRating() {
		return newsFeedCommentRating;
	}

	public void setNewsFeedCommentRating(int newsFeedCommentRating) {
		this.newsFeedCommentRating = newsFeedCommentRating;
	}

	public int getNewsFeedId() {
		return newsFeedId;
	}

	public void setNewsFeedId(int newsFeedId) {
		this.newsFeedId = newsFeedId;
	}

	public int getNewsFeedCommentId() {
		return newsFeedCommentId;
	}

	public void setNewsFeedCommentId(int newsFeedCommentId) {
		this.newsFeedCommentId = newsFeedCommentId;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getReviewerGuid() {
		return reviewerGuid;
	}

	public void setReviewerGuid(String reviewerGuid) {
		this.reviewerGuid = reviewerGuid;
	}
}
