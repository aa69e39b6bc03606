/*
 * Holds the ordered list of trend items from a response, ignoring unknown JSON fields.
 */
package com.zennero.vos.dto;

import com.zennero.vos.model.TrendsFeed;

import java.util.LinkedList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrendsFeedContainer extends BaseContainer {

	/**
	 * Initialised empty, so it is never null unless a setter stores null.
	 */
	public LinkedList<TrendsFeed> trendsFeed = new LinkedList<TrendsFeed>();

	public LinkedList<TrendsFeed> getTrendsFeed() {
		return trendsFeed;
	}

	public void setTrendsFeed(LinkedList<TrendsFeed> trendsFeed) {
		this.trendsFeed = trendsFeed;
	}
}
