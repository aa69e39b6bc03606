/*
 * Carries a deserialized background-feed response: headline and background-feed lists plus two URL
 * strings, added to what BaseContainer holds.
 */
package com.zennero.vos.dto;

import com.zennero.vos.model.BgFeed;
import com.zennero.vos.model.Headlines;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the Jackson mapping, so extra server
 * fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BgFeedContainer extends BaseContainer {

	private String notesUrl;

	private String forwardUrl;

	/**
	 * Starts as an empty list, so readers get an empty list rather than null unless a setter
	 * stores null. The field is also public.
	 */
	public List<Headlines> headlines = new ArrayList<Headlines>();

	public List<Headlines> getHeadlines() {
		return headlines;
	}

	public void setHeadlines(List<Headlines> headlines) {
		this.headlines = headlines;
	}

	/**
	 * Same default as headlines, so an absent JSON field leaves an empty list.
	 */
	public List<BgFeed> bgFeed = new ArrayList<BgFeed>();

	public List<BgFeed> getBgFeed() {
		return bgFeed;
	}

	public void setBgFeed(List<BgFeed> bgFeed) {
		this.bgFeed = bgFeed;
	}

	public String getNotesUrl() {
		return notesUrl;
	}

	public void setNotesUrl(String notesUrl) {
		this.notesUrl = notesUrl;
	}

	public String getForwardUrl() {
		return forwardUrl;
	}
	
	public void setForwardUrl(String forwardUrl) {
		this.forwardUrl = forwardUrl;
	}

}
