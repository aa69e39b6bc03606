package com.zennero.vos.dto;

/**
 * The answer to a profile photo upload: the URL the service now serves the photo under.
 */
public class PhotoUploadContainer extends BaseContainer {

	private String photoUrl;

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
