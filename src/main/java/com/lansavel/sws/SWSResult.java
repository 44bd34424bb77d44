/*
 * Holds one service call's outcome (an integer code, a message, a hint and a free-form value) and
 * converts it to and from two JSON envelopes. The first uses lowercase error and value keys; the
 * second wraps ErrorInfo and RetInfo inside a Response object. The parse methods overwrite all
 * four fields from a JSON string. The typed getters then read either the whole value or one key of
 * it, returning 0, false or null when nothing is there and handing conversion to TypeUtils.
 */
package com.lansavel.sws;

import com.lansavel.json.JSON;
import com.lansavel.json.ListObject;
import com.lansavel.json.MapObject;
import com.lansavel.json.utils.TypeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SWSResult {
	private int code = 0;
	private String message = null;
	private String hintMessage = null;
	/**
	 * May be a plain object, a Map or a List, or, after parserSWS, a MapObject or ListObject; the
	 * getters branch on which.
	 */
	private Object value;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHintMessage() {
		return hintMessage;
	}

	public void setHintMessage(String hintMessage) {
		this.hintMessage = hintMessage;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Builds the value one key at a time: a null value first becomes a new HashMap, and when the
	 * value already holds something that is not a Map the item is dropped without error.
	 */
	@SuppressWarnings("unchecked")
	public void setValue(String key, Object item) {
		if (this.value == null) {
			this.value = new HashMap<String, Object>();
		}

		if (this.value instanceof Map) {
			((Map<String, Object>) this.value).put(key, item);
		}
	}

	/**
	 * A null message or hint is written as an empty string, so readers always find both keys as
	 * strings; the value is passed to the serializer as it is.
	 */
	public final String toSWSString() {
		Map<String, Object> errorInfo = new HashMap<>(3);
		errorInfo.put("code", this.code);
		errorInfo.put("message", this.message != null ? this.message : "");
		errorInfo.put("hint", this.hintMessage != null ? this.hintMessage : "");

		Map<String, Object> retInfo = new HashMap<>(2);
		retInfo.put("error", errorInfo);
		retInfo.put("value", this.value);
		return JSON.toJSONString(retInfo);
	}

	/**
	 * Always writes an empty Hint whatever hintMessage holds, and substitutes an empty map for a
	 * null value so RetInfo is never null in the output.
	 */
	public final String toJWSString() {
		Map<String, Object> errorInfo = new HashMap<>(3);
		errorInfo.put("Code", this.code);
		errorInfo.put("Message", this.getMessage() != null ? this.getMessage() : "");
		errorInfo.put("Hint", "");

		Map<String, Object> retInfo = new HashMap<>(2);
		retInfo.put("ErrorInfo", errorInfo);
		retInfo.put("RetInfo", this.value != null ? this.value : new HashMap<String, Object>(1));

		Map<String, Object> result = new HashMap<>(1);
		result.put("Response", retInfo);
		return JSON.toJSONString(result);
	}

	/**
	 * Expects an error object at the top level; all four fields are overwritten, so anything set
	 * earlier is replaced.
	 */
	public final void parserSWS(String json) {
		MapObject objs = JSON.parseMapObject(json);

		MapObject errorInfo = objs.getMapObject("error");
		this.code = errorInfo.getIntValue("code");
		this.message = errorInfo.getString("message");
		this.hintMessage = errorInfo.getString("hint");
		this.value = objs.get("value");

		// A raw Map or List value is fetched again as a MapObject or ListObject so that
		// getMapObject, toMap and toList see the wrapped types; a number or string stays as
		// parsed.
		if (this.value != null && this.value instanceof Map) {
			this.value = objs.getMapObject("value");
		} else if (this.value != null && this.value instanceof List) {
			this.value = objs.getListObject("value");
		}
	}

	/**
	 * Unlike parserSWS, RetInfo is kept exactly as get returns it, without wrapping, and a
	 * Response object holding ErrorInfo must be present.
	 */
	public final void parserJWS(String json) {
		MapObject objs = JSON.parseMapObject(json);
		MapObject result = objs.getMapObject("Response");
		MapObject errorInfo = result.getMapObject("ErrorInfo");

		this.code = errorInfo.getIntValue("Code");
		this.message = errorInfo.getString("Message");
		this.hintMessage = errorInfo.getString("Hint");
		this.value = result.get("RetInfo");
	}

	/**
	 * Keyed lookup behind every getter that takes a key: a null value gives null, a Map or
	 * MapObject is looked up, and any other value such as a List or string throws a
	 * RuntimeException rather than an SWSException.
	 */
	private final Object get(String key) {
		if (this.value == null) {
			return null;
		} else if (this.value instanceof Map) {
			return ((Map<?, ?>) this.value).get(key);
		} else if (this.value instanceof MapObject) {
			return ((MapObject) this.value).get(key);
		} else {
			throw new RuntimeException("对象类型不支持");
		}
	}

	/**
	 * Each no-argument getter converts the whole value and each keyed one a single entry; a
	 * missing value yields false, 0 or null without reaching TypeUtils, so getIntValue("n") on an
	 * empty result returns 0.
	 */
	public final boolean getBooleanValue() {
		if (this.value == null) {
			return false;
		}
		return TypeUtils.castToBoolean(value);
	}

	public final boolean getBooleanValue(String key) {
		Object value = this.get(key);
		if (value == null) {
			return false;
		}
		return TypeUtils.castToBoolean(value);
	}

	public final byte getByteValue() {
		if (this.value == null) {
			return 0;
		}
		return TypeUtils.castToByte(this.value);
	}

	public final byte getByteValue(String key) {
		Object value = this.get(key);
		if (value == null) {
			return 0;
		}
		return TypeUtils.castToByte(value);
	}

	public final short getShortValue() {
		if (this.value == null) {
			return 0;
		}
		return TypeUtils.castToShort(this.value);
	}

	public final short getShortValue(String key) {
		Object value = this.get(key);
		if (value == null) {
			return 0;
		}
		return TypeUtils.castToShort(value);
	}

	public final int getIntValue() {
		if (this.value == null) {
			return 0;
		}
		return TypeUtils.castToInt(value);
	}

	public final int getIntValue(String key) {
		Object value = this.get(key);
		if (value == null) {
			return 0;
		}
		return TypeUtils.castToInt(value);
	}

	public final long getLongValue() {
		if (value == null) {
			return 0;
		}
		return TypeUtils.castToLong(value);
	}

	public final long getLongValue(String key) {
		Object value = this.get(key);
		if (value == null) {
			return 0;
		}
		return TypeUtils.castToLong(value);
	}

	public final float getFloatValue() {
		if (this.value == null) {
			return 0;
		}
		return TypeUtils.castToFloat(value);
	}

	public final float getFloatValue(String key) {
		Object value = this.get(key);
		if (value == null) {
			return 0;
		}
		return TypeUtils.castToFloat(value);
	}

	public final double getDoubleValue() {
		if (this.value == null) {
			return 0;
		}
		return TypeUtils.castToDouble(value);
	}

	public final double getDoubleValue(String key) {
		Object value = this.get(key);
		if (value == null) {
			return 0;
		}
		return TypeUtils.castToDouble(value);
	}

	/**
	 * Uses toString rather than TypeUtils, so a Map value yields the Map's own text form.
	 */
	public final String getString() {
		if (this.value == null) {
			return null;
		}
		return this.value.toString();
	}

	public final String getString(String key) {
		Object value = this.get(key);
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	public final Date getDate() {
		if (this.value == null) {
			return null;
		}
		return TypeUtils.castToDate(this.value);
	}

	public final Date getDate(String key) {
		Object value = this.get(key);
		if (value == null) {
			return null;
		}
		return TypeUtils.castToDate(value);
	}

	public final <T> T getObject(String key, Class<T> targetClass) {
		return toObject(this.get(key), targetClass);
	}

	public final <T> T toObject(Class<T> targetClass) {
		return toObject(this.value, targetClass);
	}

	/**
	 * A MapObject converts itself to the target class; anything else, a plain Map included, goes
	 * through TypeUtils.cast.
	 */
	private final <T> T toObject(Object object, Class<T> targetClass) {
		if (object == null) {
			return null;
		}

		if (object instanceof MapObject)
			return ((MapObject) object).toObject(targetClass);

		return TypeUtils.cast(object, targetClass);
	}

	public final <T> Map<String, T> getMap(String key, Class<T> targetClass) {
		return toMap(this.get(key), targetClass);
	}

	public final <T> Map<String, T> toMap(Class<T> targetClass) {
		return toMap(this.value, targetClass);
	}

	/**
	 * A plain Map is wrapped in a new MapObject before conversion; a List or scalar throws
	 * SWSException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private final <T> Map<String, T> toMap(Object object, Class<T> targetClass) {
		if (object == null) {
			return null;
		}

		if (object instanceof MapObject) {
			return ((MapObject) object).toMap(targetClass);
		} else if (object instanceof Map) {
			return new MapObject((Map) object).toMap(targetClass);
		} else {
			throw new SWSException("对象类型不支持");
		}

	}

	/**
	 * A Map value is returned itself, not a copy, so changes made through the result change this
	 * object's value; the Map check runs before the MapObject check.
	 */
	public final Map<String, Object> toMap() {
		if (this.value == null) {
			return null;
		} else if (this.value instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) this.value;
			return result;
		} else if (this.value instanceof MapObject) {
			MapObject object = (MapObject) this.value;
			return object.getMap();
		} else {
			throw new SWSException("对象类型不支持");
		}
	}

	/**
	 * A plain Map gets a new MapObject wrapper on every call, so two calls return distinct wrapper
	 * objects.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final MapObject getMapObject(String key) {
		Object value = this.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof MapObject) {
			return (MapObject) value;
		} else if (value instanceof Map) {
			return new MapObject((Map) value);
		} else {
			throw new SWSException("对象类型不支持");
		}
	}

	public final <T> List<T> getList(String key, Class<T> targetClass) {
		return toList(this.get(key), targetClass);
	}

	public final <T> List<T> toList(Class<T> targetClass) {
		return toList(this.value, targetClass);
	}

	/**
	 * Both raw lists and ListObject convert through ListObject.toList; a map or scalar throws
	 * SWSException, and a null value returns null rather than an empty list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> List<T> toList(Object value, Class<T> targetClass) {
		if (value == null) {
			return null;
		}
		if (value instanceof ListObject) {
			ListObject listObject = (ListObject) value;
			return listObject.toList(targetClass);
		} else if (value instanceof List) {
			ListObject listObject = new ListObject((List) value);
			return listObject.toList(targetClass);
		} else {
			throw new SWSException("对象类型不支持");
		}
	}

	/**
	 * The two-argument form stores an empty hint, and neither form touches value, so an error
	 * result can still carry data.
	 */
	public final void setError(int code, String message) {
		this.setError(code, message, "");
	}

	public final void setError(int code, String message, String hintMessage) {
		this.code = code;
		this.message = message;
		this.hintMessage = hintMessage;
	}
}
