/*
 * Sorts Door objects by level, highest first; any other element type throws ClassCastException.
 */
package com.mibetra.entranceguard.model;

import java.util.Comparator;

public class ComparatorLevel implements Comparator {
	public int compare(Object arg0, Object arg1) {
		Door user0 = (Door) arg0;
		Door user1 = (Door) arg1;
		// Levels 3 and 5 give 5-3=2, so the level-5 door comes first.
		int flag = user1.getLevel() - user0.getLevel();
		return flag;
	}
}
