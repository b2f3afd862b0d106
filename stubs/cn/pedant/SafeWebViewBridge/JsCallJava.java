// Stand-in for SafeWebViewBridge (a small working replacement): the bridge itself. It lists the
// public static methods of a Java class whose first parameter is a WebView, builds the script
// that gives the page an object with those names, and runs a call coming through prompt():
// {"method":name,"types":[...],"args":[...]} with the types "string", "number", "boolean",
// "object" (a JSON object) and "function" (a callback index). The answer is the JSON
// {"code":200,"result":...} or {"code":500,"result":message}.
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class JsCallJava {

    private final String injectedName;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final String preloadJs;

    JsCallJava(String injectedName, Class<?> injectedCls) {
        this.injectedName = injectedName;
        Set<String> names = new LinkedHashSet<String>();
        for (Method method : injectedCls.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
                    || params.length == 0 || params[0] != WebView.class) {
                continue;
            }
            StringBuilder sign = new StringBuilder(method.getName());
            for (int i = 1; i < params.length; i++) {
                sign.append('_').append(kind(params[i]));
            }
            methods.put(sign.toString(), method);
            names.add(method.getName());
        }
        preloadJs = buildScript(injectedName, names);
    }

    /** The script that puts the bridge object on the page. */
    String getPreloadJs() {
        return preloadJs;
    }

    /** Runs one call; null when the message is not a bridge call. */
    String call(WebView webView, String message) {
        JSONObject call;
        try {
            call = new JSONObject(message);
            if (!call.has("method")) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        try {
            String name = call.getString("method");
            JSONArray types = call.optJSONArray("types");
            JSONArray args = call.optJSONArray("args");
            int count = types == null ? 0 : types.length();
            StringBuilder sign = new StringBuilder(name);
            for (int i = 0; i < count; i++) {
                sign.append('_').append(types.getString(i));
            }
            Method method = methods.get(sign.toString());
            if (method == null) {
                return answer(500, "method " + sign + " is not found in " + injectedName);
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            values[0] = webView;
            for (int i = 0; i < count; i++) {
                values[i + 1] = convert(webView, params[i + 1], types.getString(i), args, i);
            }
            Object result = method.invoke(null, values);
            return answer(200, result);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            return answer(500, "method execute error: " + cause);
        } catch (Exception e) {
            return answer(500, "call data error: " + e);
        }
    }

    private Object convert(WebView webView, Class<?> param, String type, JSONArray args, int i) throws Exception {
        if (args.isNull(i)) {
            if (param == boolean.class) {
                return false;
            }
            if (param == int.class) {
                return 0;
            }
            if (param == long.class) {
                return 0L;
            }
            if (param == double.class) {
                return 0.0;
            }
            if (param == float.class) {
                return 0.0f;
            }
            return null;
        }
        if ("function".equals(type)) {
            return new JsCallback(webView, injectedName, args.getInt(i));
        }
        if (param == int.class || param == Integer.class) {
            return args.getInt(i);
        }
        if (param == long.class || param == Long.class) {
            return args.getLong(i);
        }
        if (param == double.class || param == Double.class) {
            return args.getDouble(i);
        }
        if (param == float.class || param == Float.class) {
            return (float) args.getDouble(i);
        }
        if (param == boolean.class || param == Boolean.class) {
            return args.getBoolean(i);
        }
        if (param == JSONObject.class) {
            return args.getJSONObject(i);
        }
        return args.getString(i);
    }

    private static String kind(Class<?> param) {
        if (param == String.class) {
            return "string";
        }
        if (param == int.class || param == long.class || param == double.class || param == float.class
                || param == Integer.class || param == Long.class || param == Double.class || param == Float.class) {
            return "number";
        }
        if (param == boolean.class || param == Boolean.class) {
            return "boolean";
        }
        if (param == JSONObject.class) {
            return "object";
        }
        if (param == JsCallback.class) {
            return "function";
        }
        return "string";
    }

    static String toJsValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject
                || value instanceof JSONArray) {
            return value.toString();
        }
        return new Gson().toJson(value);
    }

    private static String answer(int code, Object result) {
        return "{\"code\":" + code + ",\"result\":" + toJsValue(result) + "}";
    }

    private static String buildScript(String name, Set<String> methodNames) {
        StringBuilder js = new StringBuilder();
        js.append("(function(b){if(window.").append(name).append("){return;}");
        js.append("b.queue=[];");
        js.append("b.callback=function(index,args){var f=b.queue[index];if(f){delete b.queue[index];f.apply(b,args);}};");
        js.append("function call(name,argv){var types=[],args=[];");
        js.append("for(var i=0;i<argv.length;i++){var a=argv[i],t=typeof a;");
        js.append("if(t==='function'){b.queue.push(a);types.push('function');args.push(b.queue.length-1);}");
        js.append("else if(t==='number'||t==='boolean'){types.push(t);args.push(a);}");
        js.append("else if(a!==null&&t==='object'){types.push('object');args.push(a);}");
        js.append("else{types.push('string');args.push(a===null||a===undefined?null:String(a));}}");
        js.append("var r=JSON.parse(prompt(JSON.stringify({method:name,types:types,args:args})));");
        js.append("if(r.code!==200){throw new Error(r.result);}return r.result;}");
        for (String m : methodNames) {
            js.append("b.").append(m).append("=function(){return call('").append(m)
                    .append("',arguments);};");
        }
        js.append("window.").append(name).append("=b;})({});");
        return js.toString();
    }
}
