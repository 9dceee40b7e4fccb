/*
 * Ulajfi wraps one org.json JSONObject as the message passed between native code and a WebView
 * page: put methods add typed values, getters read them back with defaults, and toJsonString
 * serializes the whole object. JSONException is swallowed everywhere, so a failed put leaves the
 * key unchanged and a failed get returns 0, 0.0, an empty string or an empty or partial list. A
 * later put under the same key overwrites the earlier value.
 */
package framework.model;

import android.util.Base64;

import framework.util.JsBridgeHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ulajfi {

    /**
     * Holds every stored entry; created empty in the constructor and never replaced.
     */
    private JSONObject _jo;

    public Ulajfi(){
        _jo = new JSONObject();
    }

    public void putInt(String key, int value){
        try {
            _jo.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putBase64(String key, String value){
        try {
            byte[] bytes = value.getBytes();
            try {
                String cc = new String(bytes, "UTF-8");
                value = cc;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The value is Base64-encoded from its default-charset bytes, so "hi" is stored as
            // "aGk=" followed by the line break Base64.DEFAULT appends.
            _jo.put(key, Base64.encodeToString(value.getBytes(),Base64.DEFAULT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putStringArray(String key, ArrayList<String> values ){
        try {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < values.size(); i++) {
                arr.put(values.get(i));
            }
            _jo.put(key, arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putIntArray(String key, ArrayList<Integer> values ){
        try {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < values.size(); i++) {
                // A null element makes intValue throw NullPointerException, which the
                // JSONException handler does not catch.
                arr.put(values.get(i).intValue());
            }
            _jo.put(key, arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void putString(String key, String value){
        try {
            _jo.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every entry of the given JSON object text into this object.
     */
    public void mergeJson(String jString){
        try {
            // Text that is not a JSON object throws here, so nothing at all is merged.
            JSONObject jm = new JSONObject(jString);
            Iterator<String> it = jm.keys();
            while (it.hasNext())
            {
                String s = it.next();
                Object o = jm.get(s);
                // Values keep their JSON types, nested objects and arrays included, and incoming
                // keys overwrite ones already present.
                _jo.put(s,o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getInt(String key){
        try {
            // getInt coerces numeric strings and truncates doubles, so "7" or 7.9 both give 7; a
            // missing or non-numeric key falls through to 0.
            return _jo.getInt(key);
        } catch (JSONException e) {
        }
        return 0;
    }

    public double getDouble(String key){
        try {
            return _jo.getDouble(key);
        } catch (JSONException e) {
        }
        return 0.0d;
    }
    public String getString(String key) {
        try {
            // getString converts non-string values to text, so a stored 5 comes back as "5".
            return _jo.getString(key);
        } catch (JSONException e) {
        }
        return "";
    }

    public List<String> getStringArray(String key) {
        List<String> list = new ArrayList<String>();
        try {
            // A missing key returns an empty list; a present value that is not an array throws and
            // likewise yields the empty list.
            if( _jo.has(key) ){
                JSONArray arr = _jo.getJSONArray(key);
                for( int i = 0; i < arr.length(); i++ )
                {
                    JsBridgeHelper.log(arr.getString(i));
                    list.add(arr.getString(i));
                }
            }
        } catch (JSONException e) {
            JsBridgeHelper.log("getStringArray error");
            e.printStackTrace();
        }
        // If an element fails partway, the elements added before it remain in the returned list.
        return list;
    }

    public List<Integer> getIntArray(String key) {
        List<Integer> list = new ArrayList<Integer>();
        try {
            if( _jo.has(key) ){
                JSONArray arr = _jo.getJSONArray(key);
                for( int i = 0; i < arr.length(); i++ )
                    list.add(arr.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    public String toJsonString() {
        // Returns compact JSON text, which callJs escapes before embedding it in script.
        return _jo.toString();
    }
}
