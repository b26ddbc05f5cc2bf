/*
 * Static helpers for a signed request protocol and small UI and text checks. getRequestMap stamps
 * the JSON with the current time, URL-encodes it, optionally DES-encrypts it with the key, and
 * signs md5(data + key). getResponseJson reverses this, checking status, then signature, then
 * freshness. Both sides must use the same key, and the signature always covers the data as sent,
 * before any decryption.
 */
package com.tellafen.identity.v1.common;

import android.content.Context;
import android.widget.Toast;

import com.tellafen.identity.util.DES;
import com.tellafen.identity.v1.model.IdentityException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PalUtils{
	/**
	 * One shared Toast is reused, so a new message replaces the one on screen instead of queueing.
	 */
	private static Toast mToast;
	
	public static void showShortToast(Context context, String msg) {
		if (mToast == null) {
			// The application context keeps the cached Toast from holding an Activity.
			mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
			mToast.show();
		}
		else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	
	public static boolean isEmpty(String str)
    {
		// Whitespace-only strings count as empty.
		if(str == null || str.trim().length() == 0)
    		return true;
    	else
    		return false;
    }
	public static boolean isEmpty(Collection<?> collection)
    {
		if(collection == null || collection.size() == 0)
    		return true;
    	else
    		return false;
    }
	public static boolean isEmpty(Map<?,?> map)
    {
		if(map == null || map.size() == 0)
    		return true;
    	else
    		return false;
    }
	
	public static Date timeStamp2Date(String timeStamp){
		Date date = null;
		try {
			// Expects milliseconds since the epoch; a non-numeric string is logged and yields
			// null.
			date = new Date(Long.parseLong(timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**  
	 * 计算两个时间差，单位为毫秒
	 */  
	public static long dateDiff(Date beginDate,Date endDate){
		long beginDateTime = beginDate.getTime();
		long endDateTime = endDate.getTime();
		return endDateTime - beginDateTime;  
	}
	
	public static HashMap<String, String> getRequestMap(boolean encrypt, String appid, String key, JSONObject dataJson) throws Exception{
		dataJson.put("timeStamp", Long.toString(System.currentTimeMillis()));
		// The nonce gets the same millisecond value as timeStamp.
		dataJson.put("nonce", Long.toString(System.currentTimeMillis()));
		String data = URLEncoder.encode(dataJson.toString(), "utf-8"); 
		if(encrypt)
			data = DES.encrypt(data, key);
		String sign = md5(data + key);
		
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("encrypt", encrypt ? "1" : "0");
		requestMap.put("sign", sign);
		requestMap.put("data", data);
		requestMap.put("appid", appid);
		
		return requestMap;
	}
	public static JSONObject getResponseJson(String key, String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		if(responseJson.getInt("status") != 1){
			throw new IdentityException(responseJson.getString("msg"));
		}else{
			String encrypt = responseJson.getString("encrypt");
			String data = responseJson.getString("data");
			String sign = md5(data + key);
			if(!sign.equals(responseJson.getString("sign"))){
				throw new IdentityException("验签失败");
			}
			if("1".equals(encrypt))
				data = DES.decrypt(data, key);
			String dataStr = URLDecoder.decode(data,"utf-8");
			JSONObject dataJson = new JSONObject(dataStr);
			String timeStamp = dataJson.getString("timeStamp");
			Date timeStampDate = timeStamp2Date(timeStamp);
			if(timeStampDate == null)
				throw new IdentityException("时间戳转换失败");
			// Rejects replies stamped 120000 ms (2*60*1000) or more away from the device clock in
			// either direction. For example, a reply 90 s old passes, while one 130 s old or 130 s
			// ahead fails.
			if(Math.abs(dateDiff(timeStampDate, new Date())) >= 2*60*1000){
				throw new IdentityException("请求时间异常");
			}
			return dataJson;
		}
	}
	public static String md5(String content) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] bytes = md5.digest(content.getBytes());
		StringBuilder result = new StringBuilder();
		
		for (byte b : bytes) {
	        // Masking with 0xff maps negative bytes to 0..255, and the padding keeps two digits
	        // per byte, so 0x0a gives "0a" and the result is always 32 hex characters.
	        String temp = Integer.toHexString( b & 0xff );
	        if ( temp.length() == 1 ) {
	        	temp = "0" + temp;
	        }
	        result.append( temp );
	    }
		
		return result.toString();
	}
}
