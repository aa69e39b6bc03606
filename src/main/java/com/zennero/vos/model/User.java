package com.zennero.vos.model;

import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	private int id;
	private String guid;
	private String displayName;
	private String photoUrl;
	private String rank;
	private int ratingPoints;
	private int ballots;
	private int votes;
	private Set<Integer> ballotsVotes;
	private Set<Integer> comments;
	private Set<Integer> bookmarks;
	private Set<Integer> community;
	private Map<Integer, Integer> commentVotes;
	private Set<String> following;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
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

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getRatingPoints() {
		return ratingPoints;
	}

	public void setRatingPoints(int ratingPoints) {
		this.ratingPoints = ratingPoints;
	}

	public int getBallots() {
		return ballots;
	}

	public void setBallots(int ballots) {
		this.ballots = ballots;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public Set<Integer> getBallotsVotes() {
		return ballotsVotes;
	}

	public void setBallotsVotes(Set<Integer> ballotsVotes) {
		this.ballotsVotes = ballotsVotes;
	}

	public Set<Integer> getComments() {
		return comments;
	}

	public void setComments(Set<Integer> comments) {
		this.comments = comments;
	}

	public Set<Integer> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(Set<Integer> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public Set<Integer> getCommunity() {
		return community;
	}

	public void setCommunity(Set<Integer> community) {
		this.community = community;
	}

	public Map<Integer, Integer> getCommentVotes() {
		return commentVotes;
	}

	public void setCommentVotes(Map<Integer, Integer> commentVotes) {
		this.commentVotes = commentVotes;
	}

	public Set<String> getFollowing() {
		return following;
	}

	public void setFollowing(Set<String> following) {
		this.following = following;
	}
}
