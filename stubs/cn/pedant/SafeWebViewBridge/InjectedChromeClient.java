// Stand-in for SafeWebViewBridge (a small working replacement): a WebChromeClient that puts the
// bridge object (named injectedName, with the static methods of injectedCls) into each page as
// it loads, and answers the page's prompt() calls by running those methods.
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class InjectedChromeClient extends WebChromeClient {

    private final JsCallJava jsCallJava;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        jsCallJava = new JsCallJava(injectedName, injectedCls);
    }

    /** The script goes in once a page is a quarter loaded; a new page (progress back low) gets it again. */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl("javascript:" + jsCallJava.getPreloadJs());
            injected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        String answer = jsCallJava.call(view, message);
        if (answer == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(answer);
        return true;
    }

    /** The page's alert is answered at once, so the page never waits on it. */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }
}
