/*
 * Maps JSON text onto objects in two ways: by reflecting over public fields, or through a
 * JsonParseInterface section keyed by its short name. The field path also runs every reply through
 * the Session section, so the latest session is kept as a side effect.
 */
package cn.obvifen.sdk.common.utils;

import cn.obvifen.sdk.entity.JsonParseInterface;
import cn.obvifen.sdk.entity.Session;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 按类的公有字段名读取 JSON：int、long、boolean、String 直接取值，其他类型当作嵌套对象递归填充。
	 * 类需有公有无参构造；JSON 无法解析时返回 null。回复带 "Session" 节（登录类回复）时一并保存为最近的会话。
	 */
	public static Object parseJSonObjectNotShortName(Class<?> cls, String json) {
		try {
			Object obj = fill(cls, new JSONObject(json));
			// Runs only after fill succeeds, so a reply that fails to parse leaves the stored
			// session alone; a reply with no Session section leaves it alone too.
			parseJSonObject(Session.class, json);
			return obj;
		} catch (Exception e) {
			Logger.e("JsonUtil", "parse " + cls.getSimpleName() + " failed: " + e);
			return null;
		}
	}

	/**
	 * 取 JSON 中以该类 getShortName() 为键的对象，交给新实例的 parseJson；没有该键或无法解析时返回 null。
	 */
	public static Object parseJSonObject(Class<?> cls, String json) {
		try {
			// A class that does not implement JsonParseInterface fails this cast and yields null
			// like any other parse error.
			JsonParseInterface obj = (JsonParseInterface) cls.getConstructor().newInstance();
			JSONObject section = new JSONObject(json).optJSONObject(obj.getShortName());
			if (section == null) {
				return null;
			}
			obj.parseJson(section);
			return obj;
		} catch (Exception e) {
			Logger.e("JsonUtil", "parse " + cls.getSimpleName() + " failed: " + e);
			return null;
		}
	}

	private static Object fill(Class<?> cls, JSONObject json) throws Exception {
		Object obj = cls.getConstructor().newInstance();
		for (Field f : cls.getFields()) {
			String name = f.getName();
			// Static fields and keys that are absent or JSON null are skipped, so those fields
			// keep their constructor defaults.
			if (Modifier.isStatic(f.getModifiers()) || json.isNull(name)) {
				continue;
			}
			Class<?> t = f.getType();
			// A value of the wrong kind makes the getter throw, and the whole parse then returns
			// null.
			if (t == int.class) {
				f.setInt(obj, json.getInt(name));
			} else if (t == long.class) {
				f.setLong(obj, json.getLong(name));
			} else if (t == boolean.class) {
				f.setBoolean(obj, json.getBoolean(name));
			} else if (t == String.class) {
				f.set(obj, json.getString(name));
			} else {
				// Any other field type is read as a nested JSON object and filled the same way, so
				// it needs a public no-arg constructor too.
				f.set(obj, fill(t, json.getJSONObject(name)));
			}
		}
		return obj;
	}
}
