/*
 * Builds one JSON request for a business code, posts it over HTTP and turns the reply into a
 * JwsResult. Parameters and options are collected through chainable setters. call then looks up
 * application settings in the shared JWS instance, creates a transaction, lets an optional
 * listener adjust the context, and assembles the PubInfo and Request blocks. It sends them with
 * headers and parses the Response block. Any failure along the way becomes an error code in the
 * result, which call throws as a JwsException unless the caller allows errors. The static call
 * methods wrap this for one-off calls.
 */
package com.lansavel.jws;

import com.lansavel.json.JSON;
import com.lansavel.json.MapObject;
import com.lansavel.json.utils.FieldInfo;
import com.lansavel.json.utils.FieldMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * <p>Description: JWS接口执行</p>
 *
 */
public class JwsClient {

	private String busicode = null;

	private String serviceTypeName = null;

	/**
	 * Sent as BusiParams. A later value for the same name overwrites an earlier one, whether it
	 * came from putParam or putAllParam.
	 */
	private Map<String, Object> params = null;

	/**
	 * Set from the constructor argument, from setTimeout, or from the global JWS timeout at
	 * construction. If it is still null, call uses the global timeout as it is at call time.
	 */
	private JwsTimeout timeout = null;

	private String pubOpId = null;

	private String pubOrgId = null;

	private String user = null;

	public JwsClient(String busicode){
		this(busicode, null, null);
	}

	public JwsClient(String busicode, String serviceTypeName){
		this(busicode, serviceTypeName, null);
	}

	public JwsClient(String busicode, String serviceTypeName, JwsTimeout timeout){
		this.busicode = busicode;
		this.serviceTypeName = serviceTypeName;
		this.params = new HashMap<String, Object>();

		if(timeout!=null){
			this.timeout = timeout;
		}else if(JWS.instance.getHttpTimeout()!=null){
			this.timeout = JWS.instance.getHttpTimeout().clone();
		}
	}

	/**
	 * 设置本次调用HTTP连接超时
	 * @param connectTimeout
	 * @param readTimeout
	 * @return JwsClient
	 */
	public JwsClient setTimeout(int connectTimeout, int readTimeout){
		timeout = new JwsTimeout(connectTimeout, readTimeout);
		return this;
	}

	/**
	 * Overrides the application's operator and organisation for this client only. genPubInfo uses
	 * the pair only when pubOpId is non-empty, so a pubOrgId given alone is ignored.
	 */
	public JwsClient setPubOpInfo(String pubOpId, String pubOrgId){
		this.pubOpId = pubOpId;
		this.pubOrgId = pubOrgId;
		return this;
	}

	/**
	 * 接口参数赋值
	 * @param paramName 参数名称
	 * @param paramValue 参数值
	 * @return JwsClient
	 */
	public JwsClient putParam(String paramName, Object paramValue){
		this.params.put(paramName, paramValue);
		return this;
	}

	/**
	 * 全部参数赋值
	 * @param bean JAVA-BEAN对象
	 * @return JwsClient
	 */
	public JwsClient putAllParam(Object bean){
		// A null bean adds nothing. A Map is copied whole, null values included. Any other object
		// adds only its non-null properties as listed by FieldMap. Reflection failures come out as
		// RuntimeException.
		if(bean==null)return this;

		try{
			if(bean instanceof Map){
				this.params.putAll((Map<String, Object>)bean);
			}else{
				FieldInfo[] fieldInfos = FieldMap.getFields(bean.getClass());
				//复制非空属性值
				for (FieldInfo fi : fieldInfos) {
					Object value = fi.getPropertyValue(bean);
					if (value==null) continue;
					this.params.put(fi.getName(), value);
				}
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}

		return this;
	}

	/**
	 * 设置服务类型名。
	 * <p>服务类型名用于选择应用信息配置
	 * @param serviceTypeName 服务名称
	 * @return JwsClient
	 */
	public JwsClient setServiceTypeName(String serviceTypeName){
		this.serviceTypeName = serviceTypeName;
		return this;
	}

	public String getBusicode() {
		return busicode;
	}

	public String getServiceTypeName() {
		return serviceTypeName;
	}

	/**
	 * 执行JWS调用，遇调用失败抛出异常
	 * @throws JwsException
	 * @return JwsResult
	 */
	public JwsResult call(){
		return call(false);
	}

	/**
	 * 执行JWS调用<br/>
	 * allowException为true时调用失败不抛出异常，由调用方处理
	 * @param allowException 为true时调用失败不抛出异常
	 * @throws JwsException
	 * @return JwsResult
	 */
	public JwsResult call(boolean allowException){
		// Start time for the elapsed milliseconds reported to the listener.
		long stime = System.currentTimeMillis();

		JWS jws = JWS.instance;
		JwsContext ctx = new JwsContext();

		// 是否启用调试监听
		boolean debug = jws.getClientHandle()!=null;
		// Here debug only means a listener is registered in JWS. The trace message is filled only
		// in that case.
		TracertMessage message = new TracertMessage();
		JwsResult result = null;
		try{
			//设置交易信息
			JwsApplicationInfo application = serviceTypeName==null ? jws.getApplication() : jws.getApplication(serviceTypeName);

			// Without a service type name, the default application is used. An unknown name, or no
			// registered application, ends the call with code 98 in the result.
			if(application==null) throw JwsException.wrap(98, "invalid application ["+serviceTypeName+"]");

			TransactionInfo trans = TransactionCreater.create(application.getTransactionIdPrefix());

			ctx.setBusicode(busicode);
			ctx.setApplicationInfo(application);
			ctx.setTransactionInfo(trans);
			ctx.setHttpTimeout(timeout!=null ? timeout : jws.getHttpTimeout());
			if(user!=null) ctx.setUser(user);

			// The listener runs after the context is filled and before the message is built, so it
			// can change the business code, application or timeout that are used below. An
			// exception it throws becomes an error result.
			if(debug) jws.getClientHandle().onBeforeInvoke(ctx);

			//消息拼装
			this.busicode = ctx.getBusicode();//可以通过监听机在动态修改即将执行的busicode
			// Reads from the context rather than from the local variables, so any replacements
			// made by the listener take effect.
			Map<String, String> pubInfo = genPubInfo(ctx.getApplicationInfo(), ctx.getTransactionInfo());

			Map<String, Object> request = new HashMap<String, Object>();
			request.put("BusiCode", this.busicode);
			request.put("BusiParams", this.params);

			MapObject json = new MapObject();
			json.put("PubInfo", pubInfo);
			json.put("Request", request);

			// The request has this shape:
			// {"PubInfo":{...},"Request":{"BusiCode":"B01","BusiParams":{...}}}.
			String reqString = json.toJSONString();

			if(debug) message.setOutputString(reqString);

			//消息传输
			Map<String, String> httpHeader = genHeaders(this.busicode, ctx.getApplicationInfo(), ctx.getTransactionInfo());
			// Any connection error or non-200 status arrives here as a JwsException with code 99.
			String rspString = httpExecute(ctx.getApplicationInfo().getServerUrl(), httpHeader, reqString, ctx.getHttpTimeout());

			if(debug) message.setInputString(rspString);

			//解析反馈信息
			result = toResult(rspString);
		}catch(Exception e){
			// Errors become a failed result instead of propagating. A JwsException keeps its code
			// and its bare message, without the appended code. Anything else, such as a reply that
			// cannot be parsed, gets code 98 and the raw message.
			if(e instanceof JwsException){
				result = new JwsResult();
				result.setErrorCode(((JwsException)e).getCode());
				result.setErrorMessage(((JwsException)e).getLocalMessage());
			}else{
				result = new JwsResult();
				result.setErrorCode(98);
				result.setErrorMessage(e.getMessage());
			}
		}

		//监听机调用
		if(debug){
			// Exceptions from the listener after the call are swallowed, so they cannot alter the
			// result or the exception thrown below.
			try{
				message.setResult(result);
				message.setTimemillis(System.currentTimeMillis()-stime);
				message.setMessageContext(ctx);
				jws.getClientHandle().onAfterInvoke(ctx, message);
			}catch(Exception e){
			}
		}

		// A non-zero code is thrown unless allowException is true. The listener has already seen
		// the result either way.
		if(!result.isSuccess() && !allowException){
			throw JwsException.wrap(result.getErrorCode(), result.getErrorMessage(), result.getErrorHint());
		}

		return result;
	}

	/**
	 * 执行JWS调用，遇调用失败抛出异常
	 * @param busicode 接口ID
	 * @param paramNames 参数名称列表
	 * @param paramValues 参数值列表
	 * @throws JwsException
	 * @return JwsResult
	 */
	public static JwsResult call(String busicode, String[] paramNames, Object... paramValues) throws JwsException{
		return call(busicode, null, paramNames, paramValues);
	}

	/**
	 * 执行JWS调用，遇调用失败抛出异常
	 * @param busicode 接口ID
	 * @param serviceTypeName 服务类型名称
	 * @param paramNames 参数名称列表
	 * @param paramValues 参数值列表
	 * @throws JwsException
	 * @return JwsResult
	 */
	public static JwsResult call(String busicode, String serviceTypeName, String[] paramNames, Object... paramValues) throws JwsException{
		// Names and values are paired by index, so paramValues needs at least as many entries as
		// paramNames. Extra values are ignored.
		JwsClient jc = new JwsClient(busicode);
		jc.setServiceTypeName(serviceTypeName);
		for(int i=0; i<paramNames.length; i++){
			jc.putParam(paramNames[i], paramValues[i]);
		}

		return jc.call();
	}

	/**
	 * Reads the top-level Response object. ErrorInfo, when present, supplies Code, Message and
	 * Hint, and without it the code stays 0, meaning success. RetInfo becomes the data map. A
	 * non-numeric Code makes parseInt throw, and call reports that as code 98.
	 */
	private JwsResult toResult(String jsonString) throws Exception{

		JwsResult result = new JwsResult();

		MapObject map = JSON.parseMapObject(jsonString);
		map = map.getMapObject("Response");

		MapObject errorMap = map.getMapObject("ErrorInfo");
		if(errorMap!=null){
			result.setErrorCode(Integer.parseInt(errorMap.getString("Code")));
			result.setErrorMessage(errorMap.getString("Message"));
			result.setErrorHint(errorMap.getString("Hint"));
		}

		result.setMap(map.getMap("RetInfo"));

		return result;
	}

	private Map<String, String> genPubInfo(
			JwsApplicationInfo applicationInfo,
			TransactionInfo transactionInfo){
		Map<String, String> map = new HashMap<String, String>();

		//this.pubOpId 单次调用设置的操作员等公共信息
		if(pubOpId!=null && !"".equals(pubOpId)){
			map.put("OpId", this.pubOpId);
			map.put("OrgId", this.pubOrgId);
		}else{
			map.put("OpId", applicationInfo.getOpId());
			map.put("OrgId", applicationInfo.getOrgId());
		}

		map.put("CountyCode", applicationInfo.getCountyCode());//区县代码
		map.put("RegionCode", applicationInfo.getRegionCode());//地市代码
		map.put("InterfaceId", applicationInfo.getInterfaceId());//接口ID
		map.put("InterfaceType", applicationInfo.getInterfaceType());//接口类型
		map.put("TransactionId", transactionInfo.getTransactionId());//交易ID
		map.put("TransactionTime", transactionInfo.getTransactionTime());//交易时间
		map.put("ClientIP", transactionInfo.getClientIp());//终端IP

		return map;
	}

	private Map<String, String> genHeaders(String busicode, JwsApplicationInfo applicationInfo, TransactionInfo transactionInfo){

		Map<String, String> headers = new HashMap<String, String>();

		headers.put("Content-Type", "text/plain;charset=UTF-8");
		headers.put("ClientId", applicationInfo.getClientId());
		// For example, operation code ORD and business code B01 give ORD.B01.
		headers.put("OperationCode", applicationInfo.getOperationCode()+"."+busicode);
		headers.put("TransactionId", transactionInfo.getTransactionId());

		return headers;
	}

	/**
	 *
	 * @param url 访问地址
	 * @param headers http头部header信息
	 * @param message 消息流文本
	 * @param timeout 超时时间
	 * @return 消息反馈文本
	 * @throws JwsException
	 */
	@SuppressWarnings({ "rawtypes" })
	private String httpExecute(URL url, Map<String, String> headers, String message, JwsTimeout timeout) throws JwsException
	{
		HttpURLConnection connection = null;

		InputStream in = null;
		ByteArrayOutputStream out = null;

		byte[] buf = null;
		String textString = null;

		try{
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(timeout.getConnectTimeout());
			connection.setReadTimeout(timeout.getReadTimeout());

			// Headers must be set before the body is written, because writing opens the connection
			// and HttpURLConnection rejects request properties after that.
			if (headers != null && headers.size() > 0) {
				for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
					String key = (String)it.next();
					connection.setRequestProperty(key, headers.get(key));
				}
			}

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The body is encoded as UTF-8, matching the Content-Type header.
			connection.getOutputStream().write(message.getBytes("utf-8"));

		    int responseCode = connection.getResponseCode();

		    // Only status 200 is accepted, and the body is then read byte by byte to end of stream
		    // and decoded as UTF-8. Any other status, such as 500, fails with the message Http
		    // Error [500].
		    if(responseCode == HttpURLConnection.HTTP_OK){
		    	out = new ByteArrayOutputStream();
				in = connection.getInputStream();
				int  b ;
				while (( b = in.read()) >= 0) {
					out.write(b);
				}
				buf = out.toByteArray();
				textString = new String(buf, "utf-8");
		    }else{
		    	throw new Exception("Http Error ["+responseCode+"]");
		    }

		}catch(Exception e) {
			// Every failure here, including the status error above, is rewrapped with code 99 and
			// the original message.
			throw JwsException.wrap(99, e.getMessage());
		}finally{
			// Each close is guarded on its own, so a failure or an unopened stream does not skip
			// the remaining cleanup.
			try{out.close();out = null;}catch(Exception e){}
			try{in.close();in = null;}catch(Exception e){}
			try{connection.disconnect();connection = null;}catch(Exception e){}
		}

		return textString;
	}

	public String getUser() {
		return user;
	}

	/**
	 * When set, call copies it into the context for the listener. It is not sent in the request.
	 */
	public void setUser(String user) {
		this.user = user;
	}
}
