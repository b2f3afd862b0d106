// Stand-in for the map client's QueryBySQLService: a map query by attribute filter; the request
// format is written at the top of QueryService ("queryMode": "SqlQuery").
package com.torrerio.android.maps.query;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBySQLService extends QueryService {
    public QueryBySQLService(String url) {
        super(url);
    }

    @Override
    void putQuery(JSONObject body, QueryParameters params) throws JSONException {
        body.put("queryMode", "SqlQuery");
    }
}
