/*
 * Loads the bundled province.json asset as one string and parses it into arrays of province and
 * city names. Two layouts are handled. getProvinces and getCitys expect an array of objects with
 * name and cities fields. The New variants expect an object that maps each province name to an
 * array of city names. Each parser returns null when parsing throws JSONException.
 */
package com.tellafen.identity.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 作用：json对象处理工具类
 */
public class JsonUtil {
	/**
	 * 
	 * 描述：读取json文件，并转成String string
	 * context
	 * 返回：String
	 */
	public static String readAssetsJson(Context context) {
		String str="";
		try {
			// (1)首先拿到Assets类
			AssetManager assetManager = context.getAssets();
			// (2)使用IO流读取json文件内容
			InputStreamReader inputReader = new InputStreamReader(
					assetManager.open("province.json"), "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			String line = "";
			StringBuilder result = new StringBuilder();
			// Lines are joined without separators, which JSON parsing tolerates. An unreadable or
			// empty asset yields "".
			while ((line = bufferedReader.readLine()) != null) {
				result.append(line);
			}

			bufferedReader.close();
			inputReader.close();
			// (3)返回读取的内容
			if (!TextUtils.isEmpty(result.toString())) {
				str=result.toString();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 
	 * 描述：解析json文件，返回省份string数组 新
	 * String[]
	 */
	public static String[] getProvincesNew(String str) {

		try {
			// Input such as {"A":["x","y"]} gives ["A"], since the province names are the object's
			// keys.
			JSONObject object=new JSONObject(str);
			 Iterator<String> keys = object.keys();  
			 List<String> provinces = new ArrayList<String>();
			 while (keys.hasNext()) {
				 provinces.add(keys.next());
			 }
			    String[] Provinces = new String[provinces.size()];
				provinces.toArray(Provinces);
				return Provinces;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * 描述：解析json文件，返回省份string数组
	 * String[]
	 */
	public static String[] getProvinces(String str) {

		try {
			 // Input such as [{"name":"A","cities":[{"name":"x"}]}] gives ["A"]. An entry without
			 // a name throws JSONException, and the method returns null.
			 JSONArray array=new JSONArray(str);
			    List<String> provinces = new ArrayList<String>();
			    for (int i = 0; i < array.length(); i++) {
			    	provinces.add(array.getJSONObject(i).getString("name"));
				}
			    String[] Provinces = new String[provinces.size()];
				provinces.toArray(Provinces);
				return Provinces;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * 描述：解析json文件，返回某个省下的所有市String[]
	 * province json
	 */
	public static String[] getCitys(String province,String str) {
		try {
			 JSONArray array=new JSONArray(str);
			 List<String> listCity = new ArrayList<>();
			 for(int i=0;i<array.length();i++){
				 String name = array.getJSONObject(i).getString("name");
				 // Only the first entry whose name matches is read, and no match gives an empty
				 // array rather than null. The matching entry must have a cities array, because
				 // optJSONArray returns null when it is absent.
				 if(name.equals(province)){
					 JSONArray arrayCity = array.getJSONObject(i).optJSONArray("cities");
					 for(int j=0;j<arrayCity.length();j++){
						 // optString turns a missing city name into an empty string instead of
						 // failing.
						 listCity .add(arrayCity.getJSONObject(j).optString("name"));
					 }
				     break;
				 }
			 }
			 String[] Citys = new String[listCity.size()];
			 listCity.toArray(Citys);
			 return Citys;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * 描述：解析json文件，返回某个省下的所有市 新
	 * @param province json
	 */
	public static String[] getCitysNew(String province,String str) {
		try {
			 JSONObject object=new JSONObject(str);
			 // A province that is not a key throws JSONException, so the method returns null
			 // rather than an empty array.
			 JSONArray array = object.getJSONArray(province);
			 List<String> listCity = new ArrayList<>();
			 for(int i=0;i<array.length();i++){
				 listCity.add(array.getString(i));
			 }
			 String[] Citys = new String[listCity.size()];
			 listCity.toArray(Citys);
			 return Citys;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
