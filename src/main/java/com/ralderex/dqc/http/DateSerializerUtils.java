/*
 * Gson serializer that writes a Date as its epoch milliseconds number.
 */
package com.ralderex.dqc.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 文件描述：GSON序列化Date为毫秒时间戳
 */

public class DateSerializerUtils implements JsonSerializer<Date> {
	/**
	 * A Date one second past the epoch becomes the JSON number 1000, not a formatted string.
	 */
	public JsonElement serialize(Date date, Type type, JsonSerializationContext content) {
		return new JsonPrimitive(date.getTime());
	}

}
