package com.lansavel.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 普通帮助类
 * 有些比较杂，但通用的工具方法就放这里面。
 *
 */
public class GeneralHelper {
	
	/**
	 * 默认的编码格式
	 */
	public final static String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * 获取当前class里的资源的路径
	 * @param thiz 需要获取资源、路径的Class对象
	 * @param resourceName 资源名称
	 */
	public final static String getClassResourcePath(Class<?> thiz,String resourceName){
		return getClassResourcePath(thiz,resourceName,DEFAULT_ENCODING);
	}
	
	/**
	 * 获取当前class里的资源的路径
	 * @param thiz 需要获取资源、路径的Class对象
	 * @param resourceName 资源名称
	 * @param encoding 编码格式
	 */
	public final static String getClassResourcePath(Class<?> thiz,String resourceName,String encoding){
		String resourcePath = null;
		
		try{
			URL url = getClassResource(thiz, resourceName);
			if (url != null)  resourcePath = URLDecoder.decode(url.getPath().replace("+", "%2B"),encoding);  //转换中文,保留+号
			
			return resourcePath;
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
     * <p>
     * 获取当前线程 Context ClassLoader 里的某个路径资源的 URL
     * @return the url of the resource if accessible
     */
	public final static URL getClassResource(Class<?> thiz,String name){
		
		URL result = thiz.getResource(name);

        if (result == null) {
            
        	ClassLoader loader = thiz.getClassLoader();
            if (loader != null) result = loader.getResource(name);
            
            if (result == null) {
            		loader = Thread.currentThread().getContextClassLoader();
            		if (loader != null)  result = loader.getResource(name);
            }
          
        }
		return result;
	}
	
}
