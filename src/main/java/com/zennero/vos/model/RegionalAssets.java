/*
 * Groups two int values and an icon array through getters and setters. Nothing is set by default:
 * both ints start at 0 and icons at null until a caller sets them.
 */
package com.zennero.vos.model;

public class RegionalAssets {
	private int rArrayCategory;
	private int rArrayLeftDrawer;
	private int[] icons;
	
	public int getrArrayLeftDrawer() {
		return rArrayLeftDrawer;
	}
	public void setrArrayLeftDrawer(int rArrayLeftDrawer) {
		this.rArrayLeftDrawer = rArrayLeftDrawer;
	}
	public int[] getIcons() {
		return icons;
	}
	public void setIcons(int[] icons) {
		this.icons = icons;
	}
	public int getrArrayCategory() {
		return rArrayCategory;
	}
	public void setrArrayCategory(int rArrayCategory) {
		this.rArrayCategory = rArrayCategory;
	}

}
