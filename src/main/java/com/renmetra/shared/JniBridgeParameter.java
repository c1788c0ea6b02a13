/*
 * Wraps one org.json object that carries message fields, with typed getters, a setter and a
 * serializer. Every getter reads its key with JSONObject.get, which throws for a missing key. Any
 * exception is logged and turns into the caller's default, so no getter throws. Scalar getters
 * turn the stored value into text and parse it, so a string "42" reads as 42 from getIntForKey.
 * Nested objects and arrays are skipped by the scalar getters and read only by
 * getStringArrayForKey, while setValueForKey and getJsonString work on the same root the
 * constructor chose.
 */
package com.renmetra.shared;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JniBridgeParameter {
	/**
	 * The one object every method reads or writes. It is null only when constructed with a null
	 * JSONObject; each method then catches the resulting exception and returns its default or does
	 * nothing.
	 */
	private  JSONObject _rootObject  = null;
	
	public JniBridgeParameter() {
		init();
	}
	
	public JniBridgeParameter(String jsonString) {
		init(jsonString);
	}
	
	public JniBridgeParameter(JSONObject rootObject) {
		init(rootObject);
	}
	
	public boolean getBooleanForKey(String key) {
		return getBooleanForKey(key, false);
	}
	
	public boolean getBooleanForKey(String key, boolean defaultValue) {
		boolean ret = defaultValue;
		
		try {
			Object subObject = _rootObject.get(key);
			if (subObject != null) {
				String subObjectType = subObject.getClass().getSimpleName();
				Log.d(toString(), key + " subObjectType: " + subObjectType);
				
				// The type is checked by simple class name, so a nested object or array leaves the
				// default in place instead of parsing its JSON text.
				if ("JSONObject".equals(subObjectType) || "JSONArray".equals(subObjectType)) {
					// ignore
				}
				else {
					// parseBoolean is true only for "true" in any case. Any other scalar, such as
					// "1" or "yes", gives false rather than the default.
					ret = Boolean.parseBoolean(subObject.toString());
				}
			}
			
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		return ret;
	}
	
	public int getIntForKey(String key) {
		return getIntForKey(key, 0);
	}
	
	public int getIntForKey(String key, int defaultValue) {
		int ret = defaultValue;
		
		try {
			Object subObject = _rootObject.get(key);
			if (subObject != null) {
				String subObjectType = subObject.getClass().getSimpleName();
				Log.d(toString(), key + " subObjectType: " + subObjectType);
				
				if ("JSONObject".equals(subObjectType) || "JSONArray".equals(subObjectType)) {
					// ignore
				}
				else {
					// Parsing the text means a stored 3.5 throws NumberFormatException and the
					// default comes back. A value beyond int range, such as 3000000000, does the
					// same.
					ret = Integer.parseInt(subObject.toString());
				}
			}
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		return ret;
	}
	
	public long getLongForKey(String key) {
		return getLongForKey(key, 0);
	}
	
	public long getLongForKey(String key, long defaultValue) {
		long ret = defaultValue;
		
		try {
			Object subObject = _rootObject.get(key);
			if (subObject != null) {
				String subObjectType = subObject.getClass().getSimpleName();
				Log.d(toString(), key + " subObjectType: " + subObjectType);
				
				if ("JSONObject".equals(subObjectType) || "JSONArray".equals(subObjectType)) {
					// ignore
				}
				else {
					// Decimal text such as "3.5" fails to parse as a long, so the default is
					// returned.
					ret = Long.parseLong(subObject.toString());
				}
			}
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		return ret;
	}
	
	public double getDoubleForKey(String key) {
		return getDoubleForKey(key, 0);
	}
	
	public double getDoubleForKey(String key, double defaultValue) {
		double ret = defaultValue;
		
		try {
			Object subObject = _rootObject.get(key);
			if (subObject != null) {
				String subObjectType = subObject.getClass().getSimpleName();
				Log.d(toString(), key + " subObjectType: " + subObjectType);
				
				if ("JSONObject".equals(subObjectType) || "JSONArray".equals(subObjectType)) {
					// ignore
				}
				else {
					// Any numeric text parses, including integers such as "7". Text like "abc"
					// throws and the default is returned.
					ret = Double.parseDouble(subObject.toString());
				}
			}
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		return ret;
	}
	
	public String getStringForKey(String key) {
		return getStringForKey(key, "");
	}
	
	public String getStringForKey(String key, String defaultValue) {
		String ret = defaultValue;
		
		try {
			Object subObject = _rootObject.get(key);
			if (subObject != null) {
				String subObjectType = subObject.getClass().getSimpleName();
				Log.d(toString(), key + " subObjectType: " + subObjectType);
				
				if ("JSONObject".equals(subObjectType) || "JSONArray".equals(subObjectType)) {
					// ignore
				}
				else {
					// Any scalar comes back as its text: a number 5 gives "5", and a JSON null
					// gives "null", not the default.
					ret = subObject.toString();
				}
			}
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Returns an empty array when the key is missing or holds something other than an array. Each
	 * element, nested objects included, becomes its toString text, so [1,"a"] gives {"1","a"}.
	 */
	public String[] getStringArrayForKey(String key) {
		String[] ret = new String[0];
		
		try {
			Object subObject = _rootObject.get(key);
			if (subObject != null) {
				String subObjectType = subObject.getClass().getSimpleName();
				Log.d(toString(), key + " subObjectType: " + subObjectType);
				
				if ("JSONArray".equals(subObjectType)) {
					JSONArray jsonArray = (JSONArray) subObject;
					Log.d(toString(), "jsonArray.length(): " + jsonArray.length());
					
					ret = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						ret[i] = jsonArray.get(i).toString();
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Writes into the shared root, replacing any earlier value for the key. A value org.json
	 * rejects, such as NaN, is logged and dropped.
	 */
	public void setValueForKey(String key, Object value) {
		try {
			_rootObject.put(key, value);
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
	}
	
	/**
	 * "{}" is the fallback if serialization fails or yields an empty string.
	 */
	public String getJsonString() {
		String ret = "{}";
		
		try {
			ret = _rootObject.toString();
			if (ret == null || ret.length() == 0) {
				ret = "{}";
			}
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
		}
		
		return ret;
	}
	
	private void init() {
		_rootObject = new JSONObject();
	}
	
	/**
	 * A string that does not parse as a JSON object is logged and replaced by an empty object, so
	 * the instance stays usable.
	 */
	private void init(String jsonString) {
		try {
			init(new JSONObject(jsonString));
		}
		catch (Exception ex) {
			Log.e(toString(), ex.getMessage());
			init();
		}
	}
	
	private void init(JSONObject rootObject) {
		_rootObject = rootObject;
	}
}
