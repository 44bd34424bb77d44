/*
 * Client that turns calls on a service interface into HTTP POSTs in the JWS envelope that
 * SWSExecute reads. getService caches one dynamic proxy per interface; its ProxyHandler derives
 * the service code, lets the optional Handler supply headers and a timeout, serializes arguments
 * under "Request" and headers under "PubInfo", posts the JSON to host, and converts the JWS
 * response to the method's return type. An optional Tracert gets each call's request, response,
 * error and duration.
 */
package com.lansavel.sws;

import com.lansavel.json.JSON;
import com.lansavel.json.ListObject;
import com.lansavel.json.MapObject;
import com.lansavel.json.utils.TypeUtils;
import com.lansavel.sws.annotation.Service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SWSHttpClient {
	private URL host = null;
	private HttpTimeout timeout = null;
	private Handler handler = null;
	private Tracert tracert = null;
	private String charsetName = "utf-8";
	/**
	 * Proxy cache keyed by interface name, so repeated getService calls for one interface return
	 * the same proxy.
	 */
	private Map<String,Object> serviceMap = new HashMap<String,Object>();
	
	public SWSHttpClient(URL host,HttpTimeout timeout){
		this.host = host;
		this.timeout = timeout;
	}
	
	public HttpTimeout getTimeout() {
		return timeout;
	}

	public void setTimeout(HttpTimeout timeout) {
		this.timeout = timeout;
	}

	public void setHost(URL host){
		this.host = host;
	}
	
	public URL getHost(){
		return host;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Tracert getTracert() {
		return tracert;
	}

	public void setTracert(Tracert tracert) {
		this.tracert = tracert;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> service){
		T obj = (T)serviceMap.get(service.getName());
		
		if(obj==null){
			ProxyHandler ph = new ProxyHandler(this,service);
			obj = (T)Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, ph);
			
			serviceMap.put(service.getName(),obj);
		}
		
		return obj;
	}
	
	private class ProxyHandler implements InvocationHandler{
		private Class<?> clazz;
		private SWSHttpClient client = null;
		
		public ProxyHandler(SWSHttpClient client,Class<?> clazz){
			this.client = client;
			this.clazz = clazz;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Code derivation matches SWS.register so client and server agree: without @Service,
			// OrderApi.find becomes "orderapi.find".
			String code=null;
			Service serviceAnnotation = method.getAnnotation(Service.class);
			if(serviceAnnotation!=null){
				code = serviceAnnotation.value();
			}else{
				StringBuilder cb = new StringBuilder(clazz.getSimpleName());
				cb.append(".").append(method.getName());
				code = cb.toString().toLowerCase();
			}
			
			Object r = null;
			// Both branches reach the same varargs method; with no arguments args becomes an empty
			// array.
			if(args==null ||args.length==0) r = proxyInvoke(code,method.getGenericReturnType(),method.getReturnType());
			else r = proxyInvoke(code,method.getGenericReturnType(),method.getReturnType(),args);
			
			return r;
		}
		
		@SuppressWarnings("unchecked")
		private Object proxyInvoke(String code,Type rType,Class<?> rClass,Object... args){
			long t1 = System.currentTimeMillis();
			HandlerMessageContext hmc = new HandlerMessageContext();
			// The context starts with the client timeout so the Handler can replace it for this
			// call only.
			hmc.setTimeout(client.getTimeout());
			
			TracertMessage trace = new TracertMessage();
			
			Map<String,String> headers = null;
			try{
				Handler handler = client.getHandler();
				if(handler!=null){
					handler.invoke(hmc);
					// Headers are taken only when the Handler returns normally; if it throws, the
					// call goes on with an empty PubInfo and no extra HTTP headers.
					headers = hmc.getHeaders();
				}
			}catch(Exception e){/*忽略处理*/}
			
			String requestString=null,responseString=null;
			try{
				Map<String,Object> jsonParams = new HashMap<String,Object>();
				Map<String,Object> request = new HashMap<String,Object>();
				request.put("BusiCode",code);
				request.put("BusiParams", args);
				jsonParams.put("Request",request);
				// Headers go both into PubInfo, where SWSExecute reads them, and onto the HTTP
				// request as properties.
				jsonParams.put("PubInfo",headers!=null ? headers:new HashMap<String,String>(1));
				requestString = JSON.toJSONString(jsonParams);
				trace.setRequestString(requestString);
				
				
				//访问远程服务，客户端超时时间重置
				responseString = httpcall(client.getHost(),headers,requestString,hmc.getTimeout());
				trace.setResponseString(responseString);
				
				// Void methods return null without parsing the response, so its error code is not
				// checked.
				if(rType==void.class){
					return null;
				}else{
					Object rObject = null;
					// Methods returning an SWSResult subtype get a fresh instance, created through
					// its no-arg constructor and filled by parserJWS; a failure there becomes an
					// SWSException with code -1.
					if(SWSResult.class.isAssignableFrom(rClass)){
						try{
							rObject = rClass.newInstance();
							((SWSResult)rObject).parserJWS(responseString);
							return rObject;
						}catch(Exception e){
							throw new SWSException(-1,e.getMessage());
						}
					}else{
						SWSResult r = new SWSResult();
						r.parserJWS(responseString);
						// For other return types a nonzero code is recorded in the trace and
						// thrown as an SWSException carrying the server's code and message.
						if(r.getCode()!=0){
							trace.setErrorCode(r.getCode());
							trace.setErrorMessage(r.getMessage());
							throw new SWSException(r.getCode(),r.getMessage());
						}
						
						rObject = r.getValue();
						if(rObject==null) return null;
						
						// JSON containers are unwrapped to their List or Map before TypeUtils.cast
						// converts them to the generic return type, such as List<String>.
						if(rObject instanceof ListObject) return TypeUtils.cast(((ListObject)rObject).getList(),rType);
						else if(rObject instanceof MapObject) return TypeUtils.cast(((MapObject)rObject).getMap(),rType);
						
						return TypeUtils.cast(rObject,rType);
					}
				}
			}finally{
				// The trace is sent on return and on exception alike; tracer errors never reach
				// the caller.
				trace.setTimeMillis(System.currentTimeMillis() - t1);
				if(client.getTracert()!=null){
					try{
						client.getTracert().invoke(trace);
					}catch(Exception e){}
				}
			}
		}
		
		private String httpcall(URL url,Map<String,String> headers,String data,HttpTimeout timeout) throws SWSException{
			HttpURLConnection conn = null;
			InputStream is = null;
			ByteArrayOutputStream bos = null;
			try{
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(timeout.getConnectTimeout());
				conn.setReadTimeout(timeout.getReadTimeout());
				
				if(headers!=null && headers.size()>0){
					for(String key:headers.keySet()) conn.setRequestProperty(key,headers.get(key));
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.getOutputStream().write(data.getBytes(client.getCharsetName()));
				
				// Any status but 200 becomes an exception naming it, such as "Http Error[500]".
				int code = conn.getResponseCode();
				if(code!=HttpURLConnection.HTTP_OK){
					throw new Exception("Http Error["+code+"]");
				}
				
				int b = 0;
				bos = new ByteArrayOutputStream();
				is = conn.getInputStream();
				while((b=is.read())>=0){
					bos.write(b);
				}
				byte[] bs = bos.toByteArray();
				return new String(bs,client.getCharsetName());
				
			}catch(Exception e){
				// Every failure, including a non-200 status, is wrapped with the target URL
				// attached.
				throw SWSException.wrap(e).set("url",url.toString());
			}finally{
				// Each cleanup step has its own try so one failing close does not skip the
				// disconnect.
				try{
					if(bos!=null){
						bos.close();bos=null;
					}
				}catch(Exception e){}
				
				try{
					if(is!=null){
						is.close(); is = null;
					}
				}catch(Exception e){}
				
				try{
					if(conn!=null){
						conn.disconnect();
						conn = null;
					}
				}catch(Exception e){}
			}
		}
	}
}
