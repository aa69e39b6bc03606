package com.zennero.vos.model;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeed {

	private int id;
	private String title;
	private String brief;
	private String source;
	private String category;
	private String photoUrl;
	private String referenceUrl;
	private String pollQuestion;
	private String tags;
	private String thumbnailOneUrl;
	private String thumbnailTwoUrl;
	private String thumbnailThreeUrl;
	private String videoOneUrl;
	private String videoTwoUrl;
	private String videoThreeUrl;
	private Date createdDate;
	private List<NewsFeedComment> comments;
	private List<Ballot> ballots;
	private int totalCommentCount;
	private int totalPollCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getReferenceUrl() {
		return referenceUrl;
	}

	public void setReferenceUrl(String referenceUrl) {
		this.referenceUrl = referenceUrl;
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

	public String getThumbnailOneUrl() {
		return thumbnailOneUrl;
	}

	public void setThumbnailOneUrl(String thumbnailOneUrl) {
		this.thumbnailOneUrl = thumbnailOneUrl;
	}

	public String getThumbnailTwoUrl() {
		return thumbnailTwoUrl;
	}

	public void setThumbnailTwoUrl(String thumbnailTwoUrl) {
		this.thumbnailTwoUrl = thumbnailTwoUrl;
	}

	public String getThumbnailThreeUrl() {
		return thumbnailThreeUrl;
	}

	public void setThumbnailThreeUrl(String thumbnailThreeUrl) {
		this.thumbnailThreeUrl = thumbnailThreeUrl;
	}

	public String getVideoOneUrl() {
		return videoOneUrl;
	}

	public void setVideoOneUrl(String videoOneUrl) {
		this.videoOneUrl = videoOneUrl;
	}

	public String getVideoTwoUrl() {
		return videoTwoUrl;
	}

	public void setVideoTwoUrl(String videoTwoUrl) {
		this.videoTwoUrl = videoTwoUrl;
	}

	public String getVideoThreeUrl() {
		return videoThreeUrl;
	}

	public void setVideoThreeUrl(String videoThreeUrl) {
		this.videoThreeUrl = videoThreeUrl;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public List<NewsFeedComment> getComments() {
		return comments;
	}

	public void setComments(List<NewsFeedComment> comments) {
		this.comments = comments;
	}

	public List<Ballot> getBallots() {
		return ballots;
	}

	public void setBallots(List<Ballot> ballots) {
		this.ballots = ballots;
	}

	public int getTotalCommentCount() {
		return totalCommentCount;
	}

	public void setTotalCommentCount(int totalCommentCount) {
		this.totalCommentCount = totalCommentCount;
	}

	public int getTotalPollCount() {
		return totalPollCount;
	}

	public void setTotalPollCount(int totalPollCount) {
		this.totalPollCount = totalPollCount;
	}
}
