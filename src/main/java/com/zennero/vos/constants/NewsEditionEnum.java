/*
 * Lists the news editions a user can pick, each constant holding the label shown for it, and maps
 * a stored constant name back to its constant.
 */
package com.zennero.vos.constants;

public enum NewsEditionEnum {

	US("U.S."), 
	CANADAENGLISH("Canada"), 
	CANADAFRANCAIS("Canada"), 
	UK("U.K."), 
	FRANCE("France"), 
	DEUTSCHLAND("Deutschland"), 
	AUSTRALIA("Australia"), 
	INDIA("India"), 
	INDIAHINDI("भारत"),
	ARGENTINA("Argentina"), 
	PORTUGAL("Portugal"), 
	OSTERREICH("Österreich"), 
	BRASIL("Brasil"), 
	ISRAEL("ישראל"), 
	SVERIGE("Sverige"), 
	ITALIA("Italia"), 
	MEXICO("México"), 
	PAKISTAN("Pakistan"), 
	NEWZEALAND("New Zealand"), 
	ARABWORLD("العالم العربي"), 
	CHINA("中国"), 
	HONGKONG("香港"), 
	KOREA("한국"), 
	JAPAN("日本"), 
	TAIWAN("台灣"), 
	VIETNAM("Việt Nam"), 
	RUSSIA("Россия"), 
	CUBA("Cuba"), 
	SOUTHAFRICA("South Africa"), 
	MALAYSIA("Malaysia"), 
	PHILIPPINES("Philippines"), 
	POLSKA("Polska"), 
	SINGAPORE("Singapore"), 
	NEDERLAND("Nederland"), 
	CZECHREPUBLIC("Česká republika"), 
	MAGYARORSZAG("Magyarország"), 
	TURKIYE("Türkiye"), 
	UAE("الإمارات"), 
	IRELAND("Ireland"), 
	GREECE("Ελλάδα");


	private final String value;

	private NewsEditionEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
	
	/**
	 * Compares name with each constant's name() ignoring case and returns the first match, or null
	 * if none matches. name must not be null, because equalsIgnoreCase is called on it. Lookup
	 * uses constant names, not labels, which matters because CANADAENGLISH and CANADAFRANCAIS
	 * share the label Canada: "canadafrancais" resolves to CANADAFRANCAIS.
	 */
	public static NewsEditionEnum findByName(String name) {
		for(NewsEditionEnum v: values())
			if(name.equalsIgnoreCase(v.getName()))
				return v;
		return null;
	}
}
