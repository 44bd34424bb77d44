/*
 * One instance field of a bean: its name, whether it is written (not transient), and access to
 * its value through the getter or setter where there is one, else through the field itself.
 */
package com.lansavel.json.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class FieldInfo {
	
	private Field field;
	private Method getter;
	private Method setter;
	
	public FieldInfo(Class<?> clazz, Field field){
		this.field = field;
		field.setAccessible(true);
		String name = field.getName();
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		getter = method(clazz, "get" + suffix);
		if(getter == null && field.getType() == boolean.class){
			getter = method(clazz, "is" + suffix);
		}
		setter = method(clazz, "set" + suffix, field.getType());
	}
	
	private static Method method(Class<?> clazz, String name, Class<?>... types){
		try{
			return clazz.getMethod(name, types);
		}catch(NoSuchMethodException e){
			return null;
		}
	}
	
	public String getName(){
		return field.getName();
	}
	
	public Type getGenericType(){
		return field.getGenericType();
	}
	
	public boolean isSerialize(){
		return !Modifier.isTransient(field.getModifiers());
	}
	
	public Object getPropertyValue(Object bean) throws Exception {
		return getter != null ? getter.invoke(bean) : field.get(bean);
	}
	
	public void setPropertyValue(Object bean, Object value) throws Exception {
		if(setter != null){
			setter.invoke(bean, value);
		}else{
			field.set(bean, value);
		}
	}
	
}
