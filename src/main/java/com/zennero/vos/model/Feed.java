/*
 * Jackson-bound wrapper for a linked list of NewsFeed items. The constructor starts the list
 * empty, so it is non-null unless setNews replaces it.
 */
package com.zennero.vos.model;

import java.util.LinkedList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feed {

	public LinkedList<NewsFeed> newsFeed;

	public Feed(){
		newsFeed = new LinkedList<NewsFeed>();
	}

	public LinkedList<NewsFeed> getNews() {
		return newsFeed;
	}

	public void setNews(LinkedList<NewsFeed> newsFeed) {
		this.newsFeed = newsFeed;
	}
}
