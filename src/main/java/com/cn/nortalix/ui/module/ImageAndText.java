/*
 * Immutable holder of one text value, read through getText.
 */
package com.cn.nortalix.ui.module;

public class ImageAndText {
	private String text;

	public ImageAndText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
