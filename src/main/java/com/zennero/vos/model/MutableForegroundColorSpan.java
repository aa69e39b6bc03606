package com.zennero.vos.model;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * A foreground colour span whose alpha can change after it is set on a text.
 */
public class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {

	private int alpha;
	private final int color;

	public MutableForegroundColorSpan(int alpha, int color) {
		this.alpha = alpha;
		this.color = color;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
	}
}
