/*
 * Outcome of one call: an error code where zero means success, an error message and hint, and the
 * returned RetInfo data. Typed accessors read from that data.
 */
package com.lansavel.jws;

import com.lansavel.json.ListObject;
import com.lansavel.json.MapObject;
import com.lansavel.json.utils.TypeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *
 * <p>Description: JWS调用反馈结果</p>
 *
 */
public class JwsResult {

	private int errorCode = 0;

	private String errorMessage = null;

	private String errorHint = null;

	/**
	 * Stays null until setMap runs, which JwsClient does only after a reply is parsed. The
	 * accessors below therefore need a result built from a reply, not one built from a caught
	 * error.
	 */
	private MapObject map = null;

	public void setMap(Map<String, Object> map){
		this.map = new MapObject(map);
	}

	public MapObject toMapObject(){
		return map;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorHint() {
		return errorHint;
	}

	public void setErrorHint(String errorHint) {
		this.errorHint = errorHint;
	}

	public boolean isSuccess(){
		return errorCode==0;
	}

	public <T> T toBean(Class<T> classType){
		return map.toObject(classType);
	}

	public <T> T getBean(String key, Class<T> classType){
		return map.getObject(key, classType);
	}

	public short getShortValue(String key){
		return map.getShortValue(key);
	}

	public int getIntValue(String key){
		return map.getIntValue(key);
	}

	public long getLongValue(String key){
		return map.getLongValue(key);
	}

	public float getFloatValue(String key){
		return map.getFloatValue(key);
	}

	public double getDoubleValue(String key){
		return map.getDoubleValue(key);
	}

	public Date getDate(String key){
		return map.getDate(key);
	}

	public String getStringValue(String key){
		return map.getString(key);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key, Class<T> classType){
		// Expects a list of maps under the key and converts each row to classType. A missing key
		// gives null, not an empty list.
		Object data = map.get(key);
		if(data==null) return null;

		List<Map<String, Object>> rows = (List<Map<String, Object>>)data;

		return new ListObject(rows).toList(classType);
	}

	@SuppressWarnings("rawtypes")
	public <T> T getListFirst(String key, Class<T> classType){
		Object data = map.get(key);
		if(data==null) return null;

		List rows = (List)data;
		// An empty list and a missing key both give null. Otherwise only the first row is
		// converted.
		if(rows.size()==0){
			return null;
		}else{
			//取结果集第一条数据
			return TypeUtils.castToJavaBean(rows.get(0), classType);
		}
	}

	public void throwException(){
		// Rebuilds the exception call would throw, from this result's code, message and hint.
		throw JwsException.wrap(this.getErrorCode(), this.getErrorMessage(), this.getErrorHint());
	}
}
