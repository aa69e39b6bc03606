/*
 * Names the temperature units with their display labels. findByName resolves a stored constant
 * name ignoring case, returning null when nothing matches.
 */
package com.zennero.vos.constants;

public enum UnitEnum {
	
	CELSIUS("Celsius"),
	FAHRENHEIT("Fahrenheit");
	
	private final String value;
	
	private UnitEnum(final String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public static UnitEnum findByName(String name) {
		for(UnitEnum v: values())
			if(name.equalsIgnoreCase(v.getName()))
				return v;
		return null;
	}
}
