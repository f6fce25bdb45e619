package jp.quaverel.anicrit.tools;

import android.util.Log;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one response object. Getters return a default ("" or 0, and "0" for status fields) when a
 * key is missing or has the wrong type.
 */
public class JsonParser {
	private JSONObject response;
	private JSONArray responseArray;
	private JSONObject[] arrayItem;
	private JSONObject responseObject;
	private JSONObject resObject;

	private int num = 0;

	public JsonParser(String json_val) {
        try {
        	// レスポンス本文にはトークン等が含まれるため長さのみ出力する
        	Log.e(getClass().getName(), "json_val length : " + (json_val != null ? json_val.length() : 0));
        	// A body that is not JSON (an error page, say) throws ParseException, which the callers
        	// count as a failed read.
        	response = new JSONObject(json_val);
        } catch (JSONException e) {
        	e.printStackTrace();
        	throw new ParseException("not JSON: " + e.getMessage());
        }
    }

	public String getStatusCode() {
		String code = "0";
		try {
			code = response.getString("statusCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	public String getStatusMsg() {
		String msg = "0";
		try {
			msg = response.getString("statusMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Copies every element into arrayItem and resets the cursor to the first element. If the key
	 * is missing or any element is not an object, arrayItem becomes empty.
	 */
	public void setArrayItem(String cd) {
		try {
			responseArray = response.getJSONArray(cd);
			int count = responseArray.length();
			arrayItem = new JSONObject[count];
			for (int i = 0; i < count; i++) {
				arrayItem[i] = responseArray.getJSONObject(i);
			}
			num = 0;
		} catch (JSONException e) {
			arrayItem = new JSONObject[0];
			e.printStackTrace();
		}
	}

	public String getStringItem(String cd) {
		String item = "";
		try {
			item = response.getString(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public int getIntItem(String cd) {
		int item = 0;
		try {
			item = response.getInt(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public String getArrayStringItem(String cd) {
		String item = "";
		try {
			item = arrayItem[num].getString(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public int getArrayIntItem(String cd) {
		int item = 0;
		try {
			item = arrayItem[num].getInt(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Advances the cursor before the caller reads. With 3 items, successive calls see num 1, 2, 3
	 * and return true, true, false: false once no item is left to read.
	 */
	public boolean nextItem() {
		num++;
		return (num < arrayItem.length);
	}

	public int getArrayLen() {
		return arrayItem.length;
	}

	/**
	 * Must run before getResStringItem and getResIntItem. A failed lookup keeps the previously
	 * loaded object.
	 */
	public void getResponseOnject(String cd) {
		try {
			responseObject =  response.getJSONObject(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getResStringItem(String cd) {
		String item = "";
		try {
			item = responseObject.getString(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public int getResIntItem(String cd) {
		int item = 0;
		try {
			item = responseObject.getInt(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Must run after getResponseOnject and before getResObjectStringItem. A failed lookup keeps
	 * the previous resObject.
	 */
	public void getResOnjectItem(String cd) {
		try {
			resObject =  responseObject.getJSONObject(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
}

	public String getResObjectStringItem(String cd) {
		String item = "";
		try {
			item = resObject.getString(cd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}



}
