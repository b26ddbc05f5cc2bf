/*
 * Turns a JSON face-detection reply into an array of FaceRect, one per entry of its "face" array,
 * copying each entry's "position" box into bound and its "landmark" points into point. Empty input
 * or a non-zero "ret" gives null, and a parse failure returns whatever was built so far.
 */
package com.tellafen.identity.util;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParseResult
{
	public static FaceRect[] parseResult(String result)
	{
		if (TextUtils.isEmpty(result))
			return null;

		FaceRect[] rects = null;

		try
		{
			JSONTokener tokener = new JSONTokener(result);
			JSONObject joResult = new JSONObject(tokener);

			// optInt yields 0 when "ret" is absent, so a reply without it is treated as success.
			int ret = joResult.optInt("ret");
			if (ret != 0)
				return null;

			JSONArray items = joResult.getJSONArray("face");
			rects = new FaceRect[items.length()];
			for (int i = 0; i < items.length(); i++)
			{
				JSONObject position = items.getJSONObject(i).getJSONObject("position");
				rects[i] = new FaceRect();
				rects[i].bound.left = position.getInt("left");
				rects[i].bound.top = position.getInt("top");
				rects[i].bound.right = position.getInt("right");
				rects[i].bound.bottom = position.getInt("bottom");

				try
				{
					JSONObject landmark = items.getJSONObject(i).getJSONObject("landmark");
					// One Point per landmark key, filled in the order JSONObject iterates its
					// keys.
					rects[i].point = new Point[landmark.length()];
					int j = 0;
					for (Iterator iterator = landmark.keys(); iterator.hasNext() && j < rects[i].point.length;)
					{
						String key = (String)iterator.next();
						JSONObject postion = landmark.getJSONObject(key);
						rects[i].point[j] = new Point(postion.getInt("x"), postion.getInt("y"));
						j++;
					}
				}
				catch (JSONException e)
				{
					// missing or malformed landmarks: keep the points read so far and go on with the next face
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return rects;
				}
			}

		}
		catch (Exception e)
		{
			// If this is reached after rects is allocated, the caller gets an array whose
			// unfinished entries are null.
			e.printStackTrace();
		}

		return rects;
	}
}
