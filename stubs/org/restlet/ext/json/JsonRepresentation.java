// Stand-in for Restlet's org.restlet.ext.json.JsonRepresentation (Restlet is not served): a JSON
// body made from an org.json object or array, media type application/json, UTF-8.
package org.restlet.ext.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

public class JsonRepresentation extends StringRepresentation {

    public JsonRepresentation(JSONObject jsonObject) {
        super(jsonObject.toString());
        init();
    }

    public JsonRepresentation(JSONArray jsonArray) {
        super(jsonArray.toString());
        init();
    }

    private void init() {
        setMediaType(MediaType.APPLICATION_JSON);
        setCharacterSet(CharacterSet.UTF_8);
    }
}
