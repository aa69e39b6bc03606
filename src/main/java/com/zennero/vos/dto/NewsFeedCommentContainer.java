/*
 * Wraps the list of comments on a news feed item, added to what BaseContainer holds.
 */
package com.zennero.vos.dto;

import com.zennero.vos.model.NewsFeedComment;

import java.util.List;

public class NewsFeedCommentContainer extends BaseContainer {

	/**
	 * Has no default, so it stays null until the setter runs.
	 */
	private List<NewsFeedComment> newsFeedComments;

	public List<NewsFeedComment> getNewsFeedComments() {
		return newsFeedComments;
	}

	public void setNewsFeedComments(List<NewsFeedComment> newsFeedComments) {
		this.newsFeedComments = newsFeedComments;
	}
}
