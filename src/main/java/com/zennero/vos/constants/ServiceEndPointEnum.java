/*
 * Holds the base URLs the app calls. VEEDER_END_POINT is read once at class load from the
 * vos.endpoint system property, with a built-in default.
 */
package com.zennero.vos.constants;

public enum ServiceEndPointEnum {
	
	VEEDER_END_POINT(System.getProperty("vos.endpoint", "http://vos.example/vos")),
	READABILITY("http://www.readability.com/m?url=");

	private final String value;

	private ServiceEndPointEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	/**
	 * Matches constant names ignoring case, returning null on no match; abbr must not be null.
	 */
	public static ServiceEndPointEnum findByAbbr(String abbr) {
		for(ServiceEndPointEnum v: values())
			if(abbr.equalsIgnoreCase(v.getName()))
				return v;
		return null;
	}
}
