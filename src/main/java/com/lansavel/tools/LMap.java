/*
 * HashMap that lowercases keys in put and get, so "Name" and "NAME" share one entry; containsKey
 * is not overridden and needs the lowercase key.
 */
package com.lansavel.tools;

import java.util.HashMap;

public class LMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public Object put(String key, Object value) {
		return super.put(key.toLowerCase(), value);
	}

	@Override
	public Object get(Object key) {
		return super.get(key.toString().toLowerCase());
	}
}
