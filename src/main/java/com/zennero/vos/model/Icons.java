/*
 * Holds one fixed array of drawable resource ids per region and language code, each an ordered
 * list of category icons. Every array starts with the same four icons: local news, trending, local
 * sports and local weather. So indices 0 to 3 mean the same in all of them, while order and length
 * differ from index 4 on. Lengths run from 9 (ICONS_VI_VN, ICONS_HL_HI) to 13 (ICONS_TW,
 * ICONS_EN_ZA, ICONS_EN_MY, ICONS_EN_PH, ICONS_EN_SG). The comment above each array names the code
 * it serves.
 */
package com.zennero.vos.model;

import com.zennero.vos.R;

/**
 * Only static constants, with no instance state. final fixes each array reference but not its
 * elements, so writing into an element changes it for every reader in the process. Code that
 * indexes by position must stay below the chosen array's length: index 10 is military in ICONS_EN,
 * but ICONS_VI_VN has only 9 entries.
 */
public class Icons {

	/**
	 * English set of 12 entries. ICONS_CA, ICONS_UK, ICONS_AU, ICONS_IN, ICONS_EN_PK, ICONS_NZ and
	 * ICONS_EN_IE hold the same ids in the same order. Index 4 here is entertainment, whereas
	 * ICONS_EN_IL, ICONS_JP, ICONS_EN_PH, ICONS_EN_SG and ICONS_AR_AE put fun at index 4, so read
	 * a position against the array it came from.
	 */
	public static final int[] ICONS_EN = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	//ca-en-us - english-us ----> ICONS_EN	
	public static final int[] ICONS_CA = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
		
	// fr-ca-fr-ca ----> ICONS_FR_CA
	public static final int[] ICONS_FR_CA = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//gb-en-uk - english-uk ----> ICONS_UK		
	public static final int[] ICONS_UK = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
		
	//fr-fr-fr - french ----> ICONS_FR	
	public static final int[] ICONS_FR = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
		
	//de-de-de - german ----> ICONS_DE	
	public static final int[] ICONS_DE = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
		
	//es-es-es - spanish ----> ICONS_ES	
	public static final int[] ICONS_ES = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//au-en-au - english-au ----> ICONS_AU	
	public static final int[] ICONS_AU = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };

	//in-en-in - english-in ----> ICONS_IN	
	public static final int[] ICONS_IN = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	//es-ar-es - spanish ----> ICONS_ES_AR	
	public static final int[] ICONS_ES_AR = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//ptpt-ptpt-ptpt - portuguese ----> ICONS_PT_PT_PT	
	public static final int[] ICONS_PT_PT_PT = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//deat-deat-deat - german ----> ICONS_DE_AT	
	public static final int[] ICONS_DE_AT = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//brbr-brbr-brbr - portuguese-br ----> ICONS_PT_BR_BR	
	public static final int[] ICONS_PT_BR_BR = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//enil-enil-enil - english ----> ICONS_EN_IL	
	public static final int[] ICONS_EN_IL = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_fun_36, R.drawable.ic_entertainment_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//svse-svse-svse - swedish ----> ICONS_SV_SE	
	public static final int[] ICONS_SV_SE = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//itit-itit-itit - italian ----> ICONS_IT	
	public static final int[] ICONS_IT = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };

	//esmx-esmx-esmx - spanish-mx ----> ICONS_ES_MX	
	public static final int[] ICONS_ES_MX = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//enphk-enphk-enphk - english-pak ----> ICONS_EN_PK	
	public static final int[] ICONS_EN_PK = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	//nz-en-nz - english-nz ----> ICONS_NZ	
	public static final int[] ICONS_NZ = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };

	//xxme-xxme-xxme ----> ICONS_AR_ME	
	public static final int[] ICONS_AR_ME = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//cncn-cncn-cncn - chinese-cn ----> ICONS_CN	
	public static final int[] ICONS_CN = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_health_36, R.drawable.ic_technology_36, R.drawable.ic_science_36 };
	
	//cnhk-cnhk-cnhk - chinese-hk ----> ICONS_HK	
	public static final int[] ICONS_HK = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_region_36, R.drawable.ic_business_36, R.drawable.ic_science_36, R.drawable.ic_health_36, R.drawable.ic_technology_36 };
	
	//kr-kr-kr - korean ----> ICONS_KR	
	public static final int[] ICONS_KR = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_entertainment_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36 };

	//jp-jp-jp - japanese ----> ICONS_JP	
	public static final int[] ICONS_JP = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_fun_36, R.drawable.ic_entertainment_36, R.drawable.ic_business_36, R.drawable.ic_sports_score_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_technology_36 };
	
	//twtw-twtw-twtw - chinese ----> ICONS_TW	
	public static final int[] ICONS_TW = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_science_36, R.drawable.ic_health_36, R.drawable.ic_region_36, R.drawable.ic_society_36, R.drawable.ic_gallery_36 };
	
	//vivn-vivn-vivn - vietnamese ----> ICONS_VI_VN	
	public static final int[] ICONS_VI_VN = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_health_36, R.drawable.ic_science_36 };
	
	//ruru-ruru-ruru - russian ----> ICONS_RU_RU	
	public static final int[] ICONS_RU_RU = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//escu-escu-escu - spanish-cu ---- ICONS_ES_CU	
	public static final int[] ICONS_ES_CU = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//enza-enza-enza - english-za ----> ICONS_EN_ZA	
	public static final int[] ICONS_EN_ZA = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_region_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	//enmy-enmy-enmy - english-my ----> ICONS_EN_MY	
	public static final int[] ICONS_EN_MY = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_region_36, R.drawable.ic_fun_36, R.drawable.ic_entertainment_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_science_36, R.drawable.ic_health_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	//enph-enph-me - english-ph ----> ICONS_EN_PH	
	public static final int[] ICONS_EN_PH = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_fun_36, R.drawable.ic_region_36, R.drawable.ic_entertainment_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_science_36, R.drawable.ic_health_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	//plpl-plpl-plpl - polish ----> ICONS_PL_PL		
	public static final int[] ICONS_PL_PL = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_science_36, R.drawable.ic_health_36 };
	
	//ensg-ensg-ensg - english-sg ----> ICONS_EN_SG	
	public static final int[] ICONS_EN_SG = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_fun_36, R.drawable.ic_region_36, R.drawable.ic_entertainment_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_science_36, R.drawable.ic_health_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	//nlnl-nlnl-nlnl - dutch ----> ICONS_NL_NL	
	public static final int[] ICONS_NL_NL = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//csCZ-csCZ-csCZ - czech ----> ICONS_CS_CZ	
	public static final int[] ICONS_CS_CZ = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	//huhu-huhu-huhu - hungarian ----> ICONS_HU_HU		
	public static final int[] ICONS_HU_HU = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36 };
	
	//trtr-trtr-trtr - turkish ----> ICONS_TR_TR	
	public static final int[] ICONS_TR_TR = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	// hlhi icons
	//hlhi-hlhi-hlhi - hindi ----> ICONS_HL_HI	
	public static final int[] ICONS_HL_HI = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_health_36, R.drawable.ic_science_36 };
	
	// arae icons
	//arae-arae-arae - arabic ----> ICONS_AR_AE	
	public static final int[] ICONS_AR_AE = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_fun_36, R.drawable.ic_region_36, R.drawable.ic_entertainment_36, R.drawable.ic_business_36, R.drawable.ic_military_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_gallery_36 };
	
	// enie icons
	// enie-enie-enie - ireland ----> ICONS_EN_IE	
	public static final int[] ICONS_EN_IE = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_technology_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_gallery_36 };
	
	// elgr icons
	// elgr-elgr-elgr - Greek ----> ICONS_EL_GR	
	public static final int[] ICONS_EL_GR = { R.drawable.ic_local_news_36, R.drawable.ic_trending_36, R.drawable.ic_local_sports_36, R.drawable.ic_local_weather_36, R.drawable.ic_entertainment_36, R.drawable.ic_fun_36, R.drawable.ic_business_36, R.drawable.ic_health_36, R.drawable.ic_science_36, R.drawable.ic_military_36, R.drawable.ic_sports_score_36 };
	
	
}
