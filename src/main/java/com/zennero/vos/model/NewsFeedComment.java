package com.zennero.vos.model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeedComment {

	private int id;
	private int newsFeedId;
	private int writerUserId;
	private int newsFeedCommentRatingPoints;
	private String guid;
	private String comment;
	private String displayName;
	private String photoUrl;
	private String writerUserPhotoUrl;
	private Date createdDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewsFeedId() {
		return newsFeedId;
	}

	public void setNewsFeedId(int newsFeedId) {
		this.newsFeedId = newsFeedId;
	}

	public int getWriterUserId() {
		return writerUserId;
	}

	public void setWriterUserId(int writerUserId) {
		this.writerUserId = writerUserId;
	}

	public int getNewsFeedCommentRatingPoints() {
		return newsFeedCommentRatingPoints;
	}

	public void setNewsFeedCommentRatingPoints(int newsFeedCommentRatingPoints) {
		this.newsFeedCommentRatingPoints = newsFeedCommentRatingPoints;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getWriterUserPhotoUrl() {
		return writerUserPhotoUrl;
	}

	public void setWriterUserPhotoUrl(String writerUserPhotoUrl) {
		this.writerUserPhotoUrl = writerUserPhotoUrl;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
