// Stand-in for SafeWebViewBridge (a small working replacement): a page function handed to a
// Java method. apply() calls it once in the page, with the arguments as JavaScript values
// (strings quoted, numbers and booleans as they are, other objects as JSON).
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class JsCallback {

    private final WeakReference<WebView> webViewRef;
    private final String injectedName;
    private final int index;
    private boolean used;

    JsCallback(WebView webView, String injectedName, int index) {
        this.webViewRef = new WeakReference<WebView>(webView);
        this.injectedName = injectedName;
        this.index = index;
    }

    public void apply(Object... args) throws JsCallbackException {
        final WebView webView = webViewRef.get();
        if (webView == null) {
            throw new JsCallbackException("the WebView related to the JsCallback has been recycled");
        }
        if (used) {
            throw new JsCallbackException("the JsCallback can be called only once");
        }
        used = true;
        StringBuilder argv = new StringBuilder("[");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                argv.append(',');
            }
            argv.append(JsCallJava.toJsValue(args[i]));
        }
        argv.append(']');
        final String script = "javascript:" + injectedName + ".callback(" + index + "," + argv + ");";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    public static class JsCallbackException extends Exception {

        public JsCallbackException(String message) {
            super(message);
        }
    }
}
