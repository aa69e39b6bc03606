package com.zennero.vos.model;

/** Contains data model for each row
 */
public class MenuItems{
	public String tag;
	public int iconRes;
	
	/**
	 * Holds one row's tag and icon id; both fields are public and can be changed after
	 * construction.
	 */
	public MenuItems(String tag, int iconRes){
		this.tag = tag;
		this.iconRes = iconRes;
	}
}
