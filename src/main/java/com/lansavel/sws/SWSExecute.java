/*
 * Servlet-side executor that reads a request body as text, dispatches it to a service registered
 * in SWS and writes the result back. execute(String) parses the JSON and picks one of two
 * envelopes: one with top-level "code", "headers" and "params", or one with "PubInfo" headers and
 * a "Request" object holding "BusiCode" and "BusiParams". Both paths run the optional Handler
 * first, look up the service, bind arguments from the JSON, and render the return value or any
 * exception through SWSResult in the matching format. An optional Tracert receives timing,
 * request, response and error details for each dispatched call.
 */
package com.lansavel.sws;

import com.lansavel.json.JSON;
import com.lansavel.json.ListObject;
import com.lansavel.json.MapObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SWSExecute {
	/**
	 * Charset used both to decode request bodies and to encode responses.
	 */
	private String charsetName = "utf-8";
	private Handler handler = null;
	private Tracert tracert = null;
	
	public Handler getHandler() {
		return handler;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public Tracert getTracert(){
		return tracert;
	}
	
	public void setTracert(Tracert tracert){
		this.tracert = tracert;
	}
	
	public String getCharsetName(){
		return charsetName;
	}
	
	public void setCharsetName(String charsetName){
		this.charsetName = charsetName;
	}
	
	private String read(HttpServletRequest req) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		try{
			int b = 0;
			is = req.getInputStream();
			while((b=is.read())!=-1){
				bos.write(b);
			}
			// The whole body is buffered before decoding, so multi-byte characters are decoded
			// intact.
			return new String(bos.toByteArray(),charsetName);
		}finally{
			if(bos!=null){
				bos.close();
				bos = null;
			}
			if(is!=null){
				is.close();
				is = null;
			}
		}
	}
	
	private void write(HttpServletResponse resp,String data) throws Exception{
		OutputStream os = null;
		try{
			os = resp.getOutputStream();
			os.write(data.getBytes(charsetName));
			
		}catch(Exception e){
			//忽略异常
		}finally{
			if(os!=null){
				os.flush();
				os.close();
				os = null;
			}
		}
	}
	
	/**
	 * Failures outside the two dispatch paths, such as reading the body or parsing the JSON,
	 * become a -1 error result serialized with plain JSON rather than the SWS or JWS format.
	 */
	public void execute(HttpServletRequest req,HttpServletResponse resp){
		try {
			write(resp,execute(read(req)));
		} catch (Exception e) {
			SWSResult result = new SWSResult();
			result.setError(-1,e.getMessage());
			e.printStackTrace();
			try {
				write(resp,JSON.toJSONString(result));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public String execute(String requestString){
		MapObject obj = JSON.parseMapObject(requestString);
		
		// A non-null "code" selects the SWS envelope; otherwise the body is treated as JWS.
		if(obj.getString("code")!=null) return executeSWS(obj,requestString);
		else return executeJWS(obj,requestString);
	}
	
	private String executeSWS(MapObject obj,String requestString){
		long t1 = System.currentTimeMillis();
		TracertMessage trace = new TracertMessage();
		try{
			String code = obj.getString("code");
			trace.setBusicode(code);
			trace.setRequestString(requestString);
			// The Handler runs before service lookup, so it can reject a call by throwing; its
			// exception becomes an error response like any other.
			if(getHandler()!=null){
				Map<String,String> headers = obj.getMap("headers",String.class);
				
				HandlerMessageContext hmc = new HandlerMessageContext();
				hmc.setBusicode(code);
				hmc.setHeaders(headers);
				getHandler().invoke(hmc);
			}
			
			SWSService service = SWS.getService(code);
			if(service==null) throw new SWSException("接口未定义").set("code",code);
			
			Object params = obj.get("params");
			// A missing "params" field is an error here, whereas the JWS path accepts absent
			// BusiParams.
			if(params==null) throw new SWSException("参数不匹配").set("params","null");
			
			
			Object r = service.invoke(genParameters(params,service.getParameterNames(),service.getParameterTypes()));
			// Plain return values, including null, are wrapped in a fresh SWSResult; a returned
			// SWSResult is rendered as is.
			if(r==null || !(r instanceof SWSResult)){
				SWSResult result = new SWSResult();
				if(r!=null) result.setValue(r);
				
				r = result.toSWSString();
				trace.setResponseString((String)r);
				return (String)r;
			}
			
			r = ((SWSResult)r).toSWSString();
			trace.setResponseString((String)r);
			return (String)r;
		}catch(Exception e){
			SWSResult result = new SWSResult();
			// An SWSException keeps its own error code; any other exception maps to -1 with its
			// message.
			if(e instanceof SWSException){
				SWSException e2 = (SWSException)e;
				result.setError(e2.getErrorCode(),e2.getMessage());
			}else
			 result.setError(-1,e.getMessage());
			
			trace.setErrorCode(result.getCode());
			trace.setErrorMessage(result.getMessage());
			
			String r = result.toSWSString();
			trace.setResponseString(r);
			return r;
		}finally{
			// Tracing runs in finally so successful and failed calls are both reported; tracer
			// failures are swallowed so they cannot change the response.
			if(getTracert()!=null){
				try{
					trace.setTimeMillis(System.currentTimeMillis() - t1);
					getTracert().invoke(trace);
				}catch(Exception e){}
			}
		}
	}
	
	private String executeJWS(MapObject obj,String requestString){
		long t1 = System.currentTimeMillis();
		TracertMessage trace = new TracertMessage();
		
		try{
			// Headers come from the top-level "PubInfo" object, the same key SWSHttpClient writes.
			Map<String,String> headers = getJsonHeaders(obj);
			MapObject reqObj = obj.getMapObject("Request");
			String code = reqObj.getString("BusiCode");
			trace.setBusicode(code);
			trace.setRequestString(requestString);
			if(getHandler()!=null){
				HandlerMessageContext hmc = new HandlerMessageContext();
				hmc.setBusicode(code);
				hmc.setHeaders(headers);
				getHandler().invoke(hmc);
			}
			
			SWSService service = SWS.getService(code);
			if(service==null) throw new SWSException("接口未定义").set("code",code);
			
			Object r = service.invoke(genParametersJWS(reqObj.get("BusiParams"),service.getParameterNames(),service.getParameterTypes()));
			if(r==null || !(r instanceof SWSResult)){
				SWSResult result = new SWSResult();
				if(r!=null) result.setValue(r);
				
				r = result.toJWSString();
				trace.setResponseString((String)r);
				return (String)r;
			}
			
			r = ((SWSResult)r).toJWSString();
			trace.setResponseString((String)r);
			return (String)r;
		}catch(Exception e){
			SWSResult result = new SWSResult();
			if(e instanceof SWSException){
				SWSException e2 = (SWSException)e;
				result.setError(e2.getErrorCode(),e2.getMessage());
			}else
			 result.setError(-1,e.getMessage());
			
			trace.setErrorCode(result.getCode());
			trace.setErrorMessage(result.getMessage());
			
			String r = result.toJWSString();
			trace.setResponseString(r);
			return r;
		}finally{
			if(getTracert()!=null){
				try{
					trace.setTimeMillis(System.currentTimeMillis() - t1);
					getTracert().invoke(trace);
				}catch(Exception e){}
			}
		}
	}
	
	private Map<String,String> getJsonHeaders(MapObject obj){
		return obj.getMap("PubInfo",String.class);
	}
	
	/**
	 * Binds JSON params to method arguments: a list is converted by position using the parameter
	 * types, a map is passed to MapObject.toArray with parameter names and types, and a method
	 * whose only parameter is MapObject receives the whole map. Any other value yields no
	 * arguments.
	 */
	private Object[] genParameters(Object params,String[] names,Type[] types) throws SWSException{
		if(params instanceof List){
			List<?> plist = (List<?>)params;
			return new ListObject(plist).toArray(types);
		}else if(params instanceof Map){
			Map<?,?> pmap = (Map<?,?>)params;
			if(types!=null && types.length==1 && types[0]==MapObject.class) return new Object[]{new MapObject(pmap)};
			else return new MapObject(pmap).toArray(names,types);
		}
		
		return new Object[0];
	}
	
	private Object[] genParametersJWS(Object params,String[] names,Type[] types) throws SWSException{
		// A method with no parameter names gets no arguments, whatever BusiParams holds.
		if(names==null || names.length==0) return new Object[0];
		
		if(params instanceof List){
			List<?> plist = (List<?>)params;
			return new ListObject(plist).toArray(types);
		}else if(params instanceof Map){
			Map<?,?> pmap = (Map<?,?>)params;
			// compared by class name so that a MapObject from another class loader still matches
			if(types!=null && types.length==1 && types[0] instanceof Class && ((Class<?>)types[0]).getName().equals(MapObject.class.getName())) return new Object[]{new MapObject(pmap)};
			else return new MapObject(pmap).toArray(names,types);
		}
		
		// Null or scalar BusiParams give an empty argument array.
		return new Object[0];
	}
}
