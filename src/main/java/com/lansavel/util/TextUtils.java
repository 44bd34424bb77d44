/*
 * Null-tolerant text checks: isEmpty is true for null or "", and inList is false for a null list.
 */
package com.lansavel.util;

import java.util.List;

/**
 * 文本帮助类
 *
 */
public class TextUtils {
	
	public final static boolean isEmpty(String text){
		return text == null || text.length() == 0;
	}
	
	/**
	 * 列表中是否有此文本
	 */
	public final static boolean inList(List<String> list,String text){
		return list != null && list.contains(text);
	}
	
}
