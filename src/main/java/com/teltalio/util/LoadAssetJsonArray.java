/*
 * Reads an asset file as UTF-8 text and parses it into a JSONArray: asJSONArray calls asString,
 * which opens the asset through asStream and joins its lines.
 */
package com.teltalio.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class LoadAssetJsonArray {
	
	private static InputStream asStream(Context context, String name) throws IOException {
		return context.getAssets().open(name);
	}

	
	/**
	 * Empty text gives an empty array; a read or parse failure is only logged and returns null.
	 */
	public static JSONArray asJSONArray(Context context, String name) {
		JSONArray ja = null;
		String json="";
		try {
			json = asString(context, name);
			Log.i("LoadAssetJsonArray", json + "json");
			if (!TextUtils.isEmpty(json))
				ja = new JSONArray(json);
			else
				ja = new JSONArray();
		} catch (Exception jsone) {
			Log.i("LoadAssetJsonArray", json + "json"+jsone.getMessage());
		}
		return ja;
	}

	public static String asString(Context context, String name) throws IOException {
		String json = null;

		
		InputStream is = asStream(context, name);
		if (is != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));

			StringBuffer buf = new StringBuffer();
			String str;
			// Each line gets "\n" appended, so the text always ends with a newline.
			while ((str = br.readLine()) != null)
				buf.append(str+"\n");

			json = buf.toString();

			if (br != null) {
				br.close();
				is.close();
			}
			if (json != null) {
				json = json.replace("\\\\u", "\\u");
			}
		}

		return json;
	}

}
