/*
 * Holds a timestamp, a timezone offset and its name parsed from JSON by Gson; parseTimeInfo
 * returns null on malformed JSON instead of throwing.
 */
package com.ixvibex.pos.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class TimeInfo {
	public long timestamp = 0;
	public int timezone = 0;
	public String timezone_name = "";
	
	public static TimeInfo parseTimeInfo(String content) {
		TimeInfo timeInfo = null;
		
		Gson gson = new Gson();

		try {
			timeInfo = gson.fromJson(content, TimeInfo.class);
		}  catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return timeInfo;
	}
}
