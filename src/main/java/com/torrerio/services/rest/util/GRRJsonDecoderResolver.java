/*
 * Decodes JSON into GeoRelationResult objects. Ordinary fields go through JsonConverter's generic
 * decoder with "source" and "result" excluded, because their JSON may hold either integer ids or
 * Feature objects. Those two fields are then read from the parsed JSONObject and filled in
 * according to the JSON type found.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoRelationResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRRJsonDecoderResolver implements JsonDecoderResolver {

    JsonConverter converter = new JsonConverter();

    private static final String SOURCE_FIELD = "source";
    private static final String RESULT_FIELD = "result";

    @Override
    public boolean canDecoder(Class type) {
        if(GeoRelationResult.class.isAssignableFrom(type)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object toObject(String strJson, Class type) throws JSONException {
        return this.toObject(strJson, type, null);
    }

    @Override
    public Object toObject(String strJson, Class type, DecoderSetting decoderSetting) throws JSONException {
        if(strJson == null){
            return null;
        }
        if(GeoRelationResult.class.isAssignableFrom(type)) {
            JSONObject src = new JSONObject(strJson);
            Set<String> ignoreFiledNameSet = new HashSet<String>();
            ignoreFiledNameSet.addAll(Arrays.asList(RESULT_FIELD,SOURCE_FIELD));
            GeoRelationResult grr = converter.commonObjectDecoder(strJson, GeoRelationResult.class, ignoreFiledNameSet, decoderSetting);
            // 处理source
            if(src.has(SOURCE_FIELD)) {
                Object value = src.get(SOURCE_FIELD);
                if(!JSONObject.NULL.equals(value)){
                    if(value instanceof Integer){
                        grr.source = (Integer)value;
                    }else if(value instanceof JSONObject){
                        grr.source = converter.to(value.toString(), Feature.class);
                    }else{
                        throw new IllegalArgumentException("field "+SOURCE_FIELD+"'s value is not valid ");
                    }
                }
            }
            // 处理result
            if(src.has(RESULT_FIELD)) {
                Object value = src.get(RESULT_FIELD);
                if(!JSONObject.NULL.equals(value)){
                    if(!(value instanceof JSONArray)){
                        throw new IllegalArgumentException("field "+RESULT_FIELD+"'s value is not valid ");
                    }
                    JSONArray jsonArray = (JSONArray)value;
                    // The element type is picked from the first element only: [4,7] gives an
                    // Integer array {4, 7}, an array of objects gives a Feature array, and an
                    // empty array sets result to null.
                    if(jsonArray.length() == 0){
                        grr.result = null;
                    }else{
                        Object element =   jsonArray.get(0);
                        if(element instanceof Integer){
                            grr.result = (Object[])converter.toArray(jsonArray, Integer.class);
                        }else if(element instanceof JSONObject){
                            grr.result = (Object[])converter.toArray(jsonArray, Feature.class);
                        }else{
                            throw new IllegalArgumentException("field "+SOURCE_FIELD+"'s value is not valid ");
                        }
                    }
                }
            }
            return grr;
        } else {
            return null;
        }
    }
}
