/*
 * Wraps the single rating value returned for a comment; it is 0 until set.
 */
package com.zennero.vos.dto;

public class NewsFeedCommentRatingContainer extends BaseContainer {

	private int newCommentRating;

	public int getNewCommentRating() {
		return newCommentRating;
	}

	public void setNewCommentRating(int newCommentRating) {
		this.newCommentRating = newCommentRating;
	}

}
