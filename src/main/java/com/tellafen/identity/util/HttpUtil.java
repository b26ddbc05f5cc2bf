/*
 * Sends form-style POST requests over HttpURLConnection, reads the reply as UTF-8 text that is
 * URL-decoded line by line, and reports whether the process has an HTTP proxy configured. The
 * three senders follow one pattern: set headers and 30-second timeouts, write the body, and read
 * the reply only when the status is 200. They differ on failure: the two string senders return the
 * markers "1" and "2", while sendHttpsPost returns a fallback JSON it builds first. json_urlencode
 * can prepare a body by URL-encoding each value of a JSON object. The two proxy checks read the
 * standard http.proxyHost and http.proxyPort system properties.
 */
package com.tellafen.identity.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.tellafen.identity.config.HbTxConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpUtil {
	/**
	 * 
	 * 描述：正常发送
	 * reqjson 请求json对象
	 * 返回：响应内容；响应码非200返回"1"，出现异常返回"2"
	 */
	public static String httpPost(String url, String reqjson) throws Exception {

		OutputStreamWriter writer=null;
		InputStream in=null;
		int flag=0;		
		// This runs outside the try, so a null reqjson throws NullPointerException to the caller
		// instead of giving "2".
		String reqBody=reqjson.toString();//请求实体
		String result = "";//返回结果字符串
		StringBuffer buffer = new StringBuffer();
		HttpURLConnection conn=null;
		try {
		    URL console = new URL(url);
		     conn = (HttpURLConnection) console.openConnection();
			 conn.setRequestProperty("accept", "*/*");
			 conn.setRequestProperty("connection", "Keep-Alive");
			 conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			 conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;  charset=UTF-8");
			 conn.setConnectTimeout(30 * 1000);
			 conn.setReadTimeout(30 * 1000);
		     conn.setDoOutput(true);
		     conn.setDoInput(true);
		     // Opening the output stream starts the connection, so a connect failure here goes to
		     // the catch and returns "2".
		     writer = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
		     writer.write(reqBody);
		     writer.flush();
		     writer.close();
		     // getResponseCode waits for the reply, for up to the 30-second read timeout. Any
		     // status other than exactly 200, including other 2xx codes, gives "1".
		     if (conn.getResponseCode() == 200) {
		    	System.out.println("接口对接成功");
		        InputStream inputStream = conn.getInputStream();
		        in = inputStream;
		        // flag records that in has been assigned, so the finally block closes the response
		        // stream only once it exists.
		        flag = 1;
		        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		        BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line is URL-decoded on its own and appended with no separator, so line
					// breaks are lost: the lines "a%20b" and "c+d" become "a bc d". A bad escape
					// such as "%zz" throws, which is caught and gives "2".
					buffer.append(URLDecoder.decode(line, "utf-8"));
				}
				reader.close();
				inputStreamReader.close();
				inputStream.close();
		        //把字符缓存流转成utf-8字符
				if(!buffer.toString().equals("")){
					result=buffer.toString();
				}
				// An empty body returns "", which differs from the "1" and "2" markers.
				return result;
		      }
		      else {
		    	  return "1";
		      }
		 } 
		catch (Exception e) {
			// Every exception ends here as "2", including a malformed URL, a timeout or a decode
			// error. The finally block still runs and does not change the returned value.
			return "2";
		}
		finally{
			try{
				// On the success path the writer is already closed. Closing it again here covers
				// an exception thrown between opening and closing it.
				if(writer!=null)
					writer.close();
				if(flag!=0)
					in.close();
			}
			catch(IOException ex){
				ex.printStackTrace();
			}
			if(conn!=null)
				conn.disconnect();
		}
		
	}
	
	/**
	 * 
	 * 描述：响应json数据格式的请求
	 * param 请求内容
	 * 返回：响应内容；响应码非200返回"1"，出现异常返回"2"
	 */
	public static String httpPostJSON(String url, String param) throws Exception {
		OutputStreamWriter writer=null;
		InputStream in=null;
		int flag=0;

		String result = "";//返回结果字符串
		StringBuffer buffer = new StringBuffer();
		HttpURLConnection conn=null;
		
		try {
		    URL console = new URL(url);
		     conn = (HttpURLConnection) console.openConnection();
			 conn.setRequestProperty("accept", "*/*");
			 conn.setRequestProperty("connection", "Keep-Alive");
			 conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			 // The same form-urlencoded Content-Type as httpPost is sent, and param is written
			 // unchanged.
			 conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;  charset=UTF-8");
			 conn.setConnectTimeout(30 * 1000);
			 conn.setReadTimeout(30 * 1000);
		     conn.setDoOutput(true);
		     conn.setDoInput(true);
		     writer = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
		     // Unlike httpPost, a null param fails inside the try, so it returns "2" rather than
		     // throwing.
		     writer.write(param);
		     writer.flush();
		     writer.close();
		     if (conn.getResponseCode() == 200) {
		    	System.out.println("接口对接成功");
		        InputStream inputStream = conn.getInputStream();
		        in = inputStream;
		        flag = 1;
		        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		        BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(URLDecoder.decode(line, "utf-8"));
				}
				reader.close();
				inputStreamReader.close();
				inputStream.close();
				if(!buffer.toString().equals("")){
					result=buffer.toString();
				}
		      }
		      else {
		    	  return "1";
		      }
		 } 
		catch (Exception e) {
			return "2";
		}
		finally{
			try{
				if(writer!=null)
					writer.close();
				if(flag!=0)
					in.close();
			}
			catch(IOException ex){
				ex.printStackTrace();
			}
			if(conn!=null)
				conn.disconnect();
		}
		// Reached only on the 200 path, after finally has closed the streams and disconnected. The
		// result is "" when the body was empty.
		return result;
	}

	/**
	 * 
	 * 描述：https发送请求
	 * 
	 * 参数值列表：url 请求url
	 * reqjson 请求json对象
	 * 返回：返回json对象，请求失败时返回默认的异常json对象
	 */
	public static JSONObject sendHttpsPost(String url, JSONObject reqjson) throws Exception {
		
		OutputStreamWriter writer=null;
		InputStream in=null;
		int flag=0;
		// The whole JSON text is sent as a single form field named para, without URL-encoding, so
		// {"a":1} goes out as para={"a":1}.
		String param="para="+reqjson.toString();//请求实体
		// A fallback reply is built before the request. It echoes the request's globalInfo and
		// carries returnCode "9999", an error message, content DZDJLSH "999999" and a macValue
		// over that content. It is returned unless a parsed 200 reply replaces it.
		JSONObject returnJson = new JSONObject();
		JSONObject returnStateInfo = new JSONObject();
		// This runs before the try, so a request without a globalInfo object throws JSONException
		// to the caller.
		JSONObject globJson = reqjson.getJSONObject("globalInfo");
		returnJson.put("globalInfo", globJson);
		returnStateInfo.put("returnCode", "9999");
		returnStateInfo.put("returnMessage", "服务器异常,安全性验证失败");	
		returnStateInfo.put("returnTime", HbTxConfig.RequestTime());
		returnJson.put("returnStateInfo", returnStateInfo);
		JSONObject returncontent = new JSONObject();
		returncontent.put("DZDJLSH", "999999");
		returnJson.put("content", returncontent);
		// The MAC is computed on every call, even when a successful reply later replaces the
		// fallback.
		String macValue=CreateJson.createRetuenMacValue(returncontent, "SM3", HbTxConfig.returnMacKey);
		returnJson.put("macValue", macValue);
		StringBuffer buffer = new StringBuffer();		
			HttpURLConnection conn=null;
			try {
			    URL console = new URL(url);
			     conn = (HttpURLConnection) console.openConnection();
				 conn.setRequestProperty("accept", "*/*");
				 conn.setRequestProperty("connection", "Keep-Alive");
				 conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
				 conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;  charset=UTF-8");
				 conn.setConnectTimeout(30 * 1000);
				 conn.setReadTimeout(30 * 1000);
			     conn.setDoOutput(true);
			     conn.setDoInput(true);
			     writer = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
			     writer.write(param);
			     writer.flush();
			     writer.close();
			     if (conn.getResponseCode() == 200) {
			    	System.out.println("接口对接成功");
			        InputStream inputStream = conn.getInputStream();
			        in = inputStream;
			        flag = 1;
			        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			        BufferedReader reader = new BufferedReader(inputStreamReader);
					String line;
					while ((line = reader.readLine()) != null) {
						buffer.append(URLDecoder.decode(line, "utf-8"));
					}
					reader.close();
					inputStreamReader.close();
					inputStream.close();
					if(!buffer.toString().equals("")){
						// Only a non-empty 200 body replaces the fallback. A body that is not
						// valid JSON throws here, is caught below, and the fallback is returned.
						returnJson = new JSONObject(buffer.toString());
					}
			      }
			      else {
			    	  // A non-200 status leaves the fallback in place; the status is only printed.
			    	  System.out.println("接口对接失败");
			      }
			 } 
			catch (Exception e) {
				System.out.println("发送 POST 请求出现异常！"+e);
				e.printStackTrace();
			}
			finally{
				try{
					if(writer!=null)
						writer.close();
					if(flag!=0)
						in.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
				if(conn!=null)
					conn.disconnect();
			}
	return returnJson;
		
	}
	
	/**
	 * 
	 * 描述：url编码
	 * 
	 * 参数值列表：content 需要编码json对象
	 * 返回：编码后的json字符串
	 */
	public static String json_urlencode(JSONObject content) throws Exception{
		JSONObject reqBody = new JSONObject();			
		// A null object gives null, and an empty object gives "{}".
		if(content == null){
			return null;
		}
		ArrayList<String> contents = new ArrayList<String>();
		// Keys are collected first. Each value is then read with getString and URL-encoded as
		// UTF-8, so "a b&c" becomes "a+b%26c".
		Iterator<String> sIterator = content.keys(); 
		while(sIterator.hasNext()){
			contents.add(sIterator.next()); 
		}
		
		for(int i =0; i < contents.size(); i++){
			String value = URLEncoder.encode(content.getString(contents.get(i)),"utf-8" );
			reqBody.put(contents.get(i), value);
		}
		// Returns the JSON text of a new object that holds the encoded values, not a key=value
		// form string.
		return reqBody.toString();
	}
    
	/**
	 * 判断是否使用了wifi代理
	 */
	public static boolean checkWifiProxy() {
		String proxyAddress = System.getProperty("http.proxyHost");
		String portStr = System.getProperty("http.proxyPort");
		// An empty or missing port counts as 0, which means no proxy. A non-numeric port throws
		// NumberFormatException to the caller.
		int proxyPort = TextUtils.isEmpty(portStr) ? 0 : Integer.parseInt(portStr);
		
		return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != 0);
	}
	
	/**
	 * 判断是否使用了wifi代理
	 */
	@SuppressWarnings("deprecation")
	public static boolean isWifiProxy(Context context) {
		// From API 14 on, the system properties are read; older releases ask the deprecated
		// android.net.Proxy helpers through the context.
		final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		String proxyAddress;
		int proxyPort;
		if (IS_ICS_OR_LATER) {
			proxyAddress = System.getProperty("http.proxyHost");
			String portStr = System.getProperty("http.proxyPort");
			// A missing port becomes -1, the value treated as no proxy, so here port 0 with a host
			// still counts as a proxy. Unlike in checkWifiProxy, an empty port string reaches
			// parseInt and throws.
			proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
		} else {
			proxyAddress = Proxy.getHost(context);
			proxyPort = Proxy.getPort(context);
		}
		return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
	}


}
