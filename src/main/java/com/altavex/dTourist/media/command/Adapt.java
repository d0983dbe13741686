/*
 * Declares a single callback that receives one item as a string-keyed map.
 */
package com.altavex.dTourist.media.command;

import java.util.HashMap;

public interface Adapt {
	public void addItem(HashMap<String, Object> item);
}
