/*
 * Parses a JSON response into errno, errmsg and a data object, then passes that data object to the
 * subclass through parseData. If the source is not valid JSON, the defaults -1 and "data error"
 * remain and parseData is never called.
 */
package com.garvidor.didi.openapi.result;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResult {

    private int errno = -1;
    private String errmsg = "data error";

    private JSONObject data;

    protected abstract void parseData(JSONObject data);

    public void parse(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            errno = jsonObject.optInt("errno", -1);
            errmsg = jsonObject.optString("errmsg", "data error");
            data = jsonObject.optJSONObject("data");
            // A missing or non-object data field becomes an empty object, so subclasses never get
            // null.
            if (data == null) data = new JSONObject();
            parseData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Only errno 0 counts as success, so the default of -1 reports failure.
     */
    public boolean isSuccess() {
        return errno == 0;
    }

}
