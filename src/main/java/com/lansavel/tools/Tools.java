/*
 * Copies an object's non-null bean properties into a map, either all of them under their own names
 * or only a chosen set under new keys, and joins strings with a delimiter. The LMap and UMap
 * variants only choose the target map. UMap upper-cases keys, so property name case is lost there.
 */
package com.lansavel.tools;

import com.lansavel.db.template.TableUtils;

import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Map;

public class Tools {
	public static Map<String, Object> toLMap(Object obj) {
		return toMap(obj, new LMap());
	}

	/**
	 * Each name becomes a pair copied to itself, so {"id"} turns into {{"id","id"}}.
	 */
	public static Map<String, Object> toLMap(Object obj, String[] copy) {
		String[][] copy2 = new String[copy.length][2];
		int i = 0;
		for (String s : copy) {
			copy2[i++] = new String[] { s, s };
		}
		return toMap(obj, new LMap(), copy2);
	}

	public static Map<String, Object> toLMap(Object obj, String[][] copy) {
		return toMap(obj, new LMap(), copy);
	}

	public static Map<String, Object> toUMap(Object obj) {
		return toMap(obj, new UMap());
	}

	public static Map<String, Object> toUMap(Object obj, String[] copy) {
		String[][] copy2 = new String[copy.length][2];
		int i = 0;
		for (String s : copy) {
			copy2[i++] = new String[] { s, s };
		}
		return toMap(obj, new UMap(), copy2);
	}

	public static Map<String, Object> toUMap(Object obj, String[][] copy) {
		return toMap(obj, new UMap(), copy);
	}

	/**
	 * Each copy row is {property name, target key}, and a property matches the first row whose
	 * first entry equals its name ignoring case. Properties with no matching row or a null value
	 * are skipped. Any reflection failure is rethrown wrapped in RuntimeException.
	 */
	public static Map<String, Object> toMap(Object obj, Map<String, Object> result, String[][] copy) {
		try {
			for (PropertyDescriptor prop : TableUtils.getPropertyDescriptor(obj.getClass())) {
				Object value = prop.getReadMethod().invoke(obj);
				if (value == null)
					continue;
				for (String[] s : copy) {
					if (s[0].equalsIgnoreCase(prop.getName())) {
						result.put(s[1], value);
						break;
					}
				}

			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	public static Map<String, Object> toMap(Object obj, Map<String, Object> result) {
		try {
			for (PropertyDescriptor prop : TableUtils.getPropertyDescriptor(obj.getClass())) {
				Object value = prop.getReadMethod().invoke(obj);
				if (value == null)
					continue;
				result.put(prop.getName(), value);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	/**
	 * The delimiter goes before every item but the first, so {"a","b","c"} with "," gives "a,b,c"
	 * and an empty array gives an empty string.
	 */
	public static String join(String[] array, String delimiter) {
		int i = 0;
		StringBuilder builder = new StringBuilder();

		for (String item : array) {
			if (i++ == 0) {
				builder.append(item);
			} else {
				builder.append(delimiter).append(item);
			}
		}

		return builder.toString();
	}

	public static String join(List<String> array, String delimiter) {
		return join(array.toArray(new String[array.size()]), delimiter);
	}
}
