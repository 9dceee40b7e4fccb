/*
 * Links a WebView page and native code in both directions. callJs serializes a Ulajfi message and
 * runs jsBridge.callJs on the page with it as a string argument; in the other direction,
 * registerMethods fills a name-to-Method map by reflection and dispatch looks up the message's
 * "cmd" field in that map and invokes the method on a given object. registerMethods must run
 * before dispatch, and both must use the same map.
 */
package framework.util;

import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import framework.model.Ulajfi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class JsBridgeHelper {


    public static void callJs(Ulajfi data,WebView webView)
    {
        // escape for embedding in a single-quoted JS string literal
        String json = data.toJsonString().replace("\\", "\\\\").replace("'", "\\'");
        // Example: {"a":"it's"} becomes javascript:jsBridge.callJs('{"a":"it\'s"}'); backslashes
        // are doubled first so the escapes added for quotes are not doubled again.
        String url = "javascript:jsBridge.callJs('"+json+"')";
        // evaluateJavascript exists only from KitKat on, so older versions load the javascript:
        // URL instead; the evaluation result is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(url);
        } else {
            webView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }


    public static void callJs(String cmd,WebView webView)
    {
        Ulajfi dt = new Ulajfi();
        dt.putString("cmd",cmd);
        callJs(dt,webView);
    }

    public static void log(String s) {
        Log.d("com.example.bridge",s);
    }

    private static String invokeMethod(Object element, Method method, Ulajfi data) {
        String ret = "";
        try {
            // A target returning a non-String type throws ClassCastException, which is not caught;
            // void or null results give null, and exceptions thrown by the target arrive as
            // InvocationTargetException, leaving "" returned.
            ret = (String)method.invoke(element, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Invokes the registered method named by the "cmd" field of data.
     */
    public static String dispatch(Object clsObj,Map<String,Method> methodMap,Ulajfi data)
    {

        // A missing "cmd" yields "", which is looked up like any other name.
        String cmd = data.getString("cmd");
        if( methodMap.containsKey(cmd)) {
            Method method = methodMap.get(cmd);
            // clsObj must be an instance of the class the methods were registered from, otherwise
            // invoke throws IllegalArgumentException and "" is returned.
            String ret = invokeMethod(clsObj, method, data);
            log("ret:" + ret);
            return ret;
        } else {
            log(cmd + " func not found in native");
        }
        return "";
    }

    /**
     * Registers every public method of the class whose first parameter is Ulajfi.
     */
    public static void registerMethods(Map<String,Method> methodMap,String className) {

        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // If the class failed to load, cls is still null and getMethods throws
        // NullPointerException.
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            Class[] parameterTypes = method.getParameterTypes();
            // Matching is by substring of the fully qualified type name, so any first-parameter
            // type whose name contains "Ulajfi" qualifies; dispatch passes exactly one argument,
            // so methods with more parameters fail when invoked.
            if( (parameterTypes.length>=1) &&
                    (parameterTypes[0].getName().indexOf("Ulajfi") >= 0) ) {
                JsBridgeHelper.log("method:" + method.getName());
                // getMethods includes inherited public methods, and overloads share a name, so a
                // later one replaces an earlier one in the map.
                methodMap.put(method.getName(), method);
            }
        }
    }


    /**
     * Same scan as the two-argument form, restricted to names in methodList, so dispatch through
     * this map reaches only the listed methods.
     */
    public static void registerMethods(Map<String,Method> methodMap,String className,List<String> methodList) {
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            Class[] parameterTypes = method.getParameterTypes();
            if( (parameterTypes.length>=1) &&
                    (parameterTypes[0].getName().indexOf("Ulajfi") >= 0) &&
                    methodList.contains(method.getName()) ) {
                JsBridgeHelper.log("method:" + method.getName());
                methodMap.put(method.getName(), method);
            }
        }
    }
}
