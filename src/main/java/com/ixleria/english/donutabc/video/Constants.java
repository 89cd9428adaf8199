/*
 * Holds two debug log tags and the array indices 0 and 1 for x and y.
 */
package com.ixleria.english.donutabc.video;

public interface Constants {
	public static final String DEBUGTAG = "AndEngine";
	public static final String DEBUGTAGLILI = "DonutABC";

	public static final int VERTEX_INDEX_X = 0;
	public static final int VERTEX_INDEX_Y = 1;
}
