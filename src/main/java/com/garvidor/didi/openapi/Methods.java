package com.garvidor.didi.openapi;

import com.garvidor.didi.openapi.annotation.KeepSource;

// Commands the page sends through the JS bridge: JsCallDispatcher calls the public method named
// by "cmd" with the "params" string; "success" means there is nothing to call back with.
// The methods run on a background thread.
@KeepSource
public class Methods {
    private final WebActivity activity;

    public Methods(WebActivity activity) {
        this.activity = activity;
    }

    // Closes the DiDi page
    public String close(String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
        return "success";
    }
}
