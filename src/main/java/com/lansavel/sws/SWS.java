/*
 * Static registry from service codes to SWSService entries: register creates one implementation
 * instance and binds every declared method of the service type to that shared instance, and
 * getService looks codes up.
 */
package com.lansavel.sws;

import com.lansavel.sws.annotation.Service;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SWS {
	private static Map<String,SWSService> serviceMap = new HashMap<String,SWSService>();
	
	public static void register(Class<?> serviceClass,Class<?> serviceImpl){
		Object instance = null;
		try{
			instance = serviceImpl.newInstance(); 
		}catch(Exception e){
			 throw SWSException.wrap(e).set("clazz",serviceImpl.getName());
		}
		
		for(Method m:serviceClass.getDeclaredMethods()){
			String code = null;
			Service serviceAnnotation = m.getAnnotation(Service.class);
			if(serviceAnnotation!=null){
				code = serviceAnnotation.value();
			}else{
				// Without @Service the code is the simple class name and method name, lowercased,
				// so UserService.getName becomes "userservice.getname".
				StringBuilder cb = new StringBuilder(serviceClass.getSimpleName());
				cb.append(".").append(m.getName());
				code = cb.toString().toLowerCase();
			}
			
			// Codes must be unique across all registrations; a repeat aborts the loop, leaving
			// this call's earlier methods registered.
			if(serviceMap.containsKey(code)) throw new SWSException("接口重复定义").set("code",code).set("clazz",serviceClass.getName()).set("method",m.getName());
			
			serviceMap.put(code,new SWSService(instance,m,code));
		}
	}
	
	public static SWSService getService(String code){
		return serviceMap.get(code);
	}
}
