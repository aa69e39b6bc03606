/*
 * Names the display themes with their user-facing labels. findByName maps a stored constant name
 * back, ignoring case, and returns null when nothing matches.
 */
package com.zennero.vos.constants;

public enum ThemeEnum {
	
	LIGHT("Light"),
	DARK("Dark"),
	PITCHBLACK("Pitch Black");
	
	private final String value;
	
	private ThemeEnum(final String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public static ThemeEnum findByName(String name) {
		for(ThemeEnum v: values())
			if(name.equalsIgnoreCase(v.getName()))
				return v;
		return null;
	}
}
