/*
 * Holds the ordered news feed items that the activity fragments fetch and hand to their adapters.
 */
package com.zennero.vos.dto;

import com.zennero.vos.model.NewsFeed;

import java.util.LinkedList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeedContainer extends BaseContainer {

	/**
	 * Initialised empty, so getNewsFeed returns non-null until a setter stores null.
	 */
	public LinkedList<NewsFeed> newsFeed = new LinkedList<NewsFeed>();

	public LinkedList<NewsFeed> getNewsFeed() {
		return newsFeed;
	}

	public void setNewsFeed(LinkedList<NewsFeed> newsFeed) {
		this.newsFeed = newsFeed;
	}
}
