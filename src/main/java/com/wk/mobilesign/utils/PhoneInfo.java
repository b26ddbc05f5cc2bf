/*
 * Holds basic phone details and builds them in get(context). The device id comes from a static
 * cache or from the stored "deviceId" value. The type label is a localized manufacturer name plus
 * the model, for example "vivo X9". The OS version is the platform release string. getDeviceName
 * separately reads a device alias system property through reflection.
 */
package com.wk.mobilesign.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * 获取手机相关信息
 */
public class PhoneInfo {
	/**
	 * Starts as "" and is never set by get(), so it stays empty unless a caller sets it.
	 */
	private String mobilenumber="";
	private String imei;
	private String osversion;
	private String mobiletype;
    private String brand;
    public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getMobilenumber() {
		return mobilenumber;
	}
	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}
	public String getOsversion() {
		return osversion;
	}
	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}
	public String getMobiletype() {
		return mobiletype;
	}
	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}
	/**
	 * The type is URL-encoded as UTF-8, so "vivo X9" becomes "vivo+X9". A null type, or an
	 * encoding failure, returns null.
	 */
	public String getMobiletypeEncoded(){
		if(getMobiletype()!=null){
			String result;
			try {
				result = URLEncoder.encode(mobiletype, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result=null;
			}
			return result;
		}else{
			return null;
		}
	}
	public static PhoneInfo get(Context context) {
		context.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneInfo phoneInfo=new PhoneInfo();
		String DeviceId = getDeviceId(context);
		// 设备ID
		phoneInfo.setImei(DeviceId);
		String reflectDevice = getDevice();
		// getDevice returns empty only when the manufacturer string is empty; in that case the
		// type is just the model and brand stays null.
		if (!TextUtils.isEmpty(reflectDevice)) {
			phoneInfo.setMobiletype(reflectDevice + " " + android.os.Build.MODEL);
			phoneInfo.setBrand(reflectDevice);
		} else {
			phoneInfo.setMobiletype(android.os.Build.MODEL);
		}
		phoneInfo.setOsversion(Build.VERSION.RELEASE);
		return phoneInfo;
	}
	/**
	 * A static cache shared by every instance. Once it holds a non-null value, later changes to
	 * the stored "deviceId" are not seen for the rest of the process.
	 */
	protected static String deviceId;

	/**
	 * 获取设备ID
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("MissingPermission")
	public static String getDeviceId(Context context) {
		if (deviceId != null) {
			Log.e("getDeviceId","44444444444");
			return deviceId;
		}
		// If reading storage throws, deviceId stays null and the next call tries again.
		try {
			deviceId = SPUtils.getString("deviceId", "");
		} catch (Exception e) {
		}
        return deviceId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * 获取手机的厂商buid信息
	 */
	public static String getDevice() {
		String deviceStr ="";
		deviceStr = Build.MANUFACTURER;
		Log.e("phone-brand",deviceStr);
		if (!TextUtils.isEmpty(deviceStr)) {
			// Matching is by lowercase substring in this order, and the first hit wins; for
			// example, "HUAWEI" becomes "华为". A manufacturer with no match is returned unchanged.
			String deviceLower = deviceStr.toLowerCase();
			if (deviceLower.contains("huawei")) {
				deviceStr= "华为";
			} else if (deviceLower.contains("vivo")) {
				deviceStr= "vivo";
			} else if (deviceLower.contains("oppo")) {
				deviceStr= "OPPO";
			} else if (deviceLower.contains("xiaomi")) {
				deviceStr= "小米";
			} else if (deviceLower.contains("meizu")) {
				deviceStr= "魅族";
			} else if (deviceLower.contains("samsung")) {
				deviceStr= "三星";
			} else if (deviceLower.contains("sony")) {
				deviceStr= "索尼";
			} else if (deviceLower.contains("lg")) {
				deviceStr= "LG";
			} else if (deviceLower.contains("honor")) {
				deviceStr= "荣耀";
			} else if (deviceLower.contains("oneplus")) {
				deviceStr= "一加";
			} else if (deviceLower.contains("htc")) {
				deviceStr= "HTC";
			} else if (deviceLower.contains("nova")) {
				deviceStr= "NOVA";
			} else if (deviceLower.contains("lenovo")) {
				deviceStr= "联想";
			}
		}
		Log.e("phone-brand",deviceStr);
		return deviceStr;
	}
	/**
	 * Calls android.os.SystemProperties.get through reflection with a null receiver because the
	 * method is static. Any failure leaves the result as "".
	 */
	public static String getDeviceName(){
		String ret = "";
		//以华为手机修改设备名称为例子
		try {
			Class<?> classType=Class.forName("android.os.SystemProperties");
			Object objects=null;
			Method getMethod = classType.getDeclaredMethod("get", String.class);
			ret = (String)getMethod.invoke(objects, "persist.sys.device_name");//获取华为设备别名
			Log.e("device----","name:"+ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("device----","name:"+ret);
		return ret;
	}
	

}
