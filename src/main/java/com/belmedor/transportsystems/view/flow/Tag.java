/*
 * Holds a tag's id and title; only the title has a getter, which TagListView uses for the label
 * text.
 */
package com.belmedor.transportsystems.view.flow;

/**
 * One tag shown by TagListView, for example a line passing a station: an id (its place in the
 * list) and the text.
 */
public class Tag {

	private int id;
	private String title;

	public Tag(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
