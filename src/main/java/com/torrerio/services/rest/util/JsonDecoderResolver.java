/*
 * Defines a decoder that turns a JSON string into an object of a type it supports.
 */
package com.torrerio.services.rest.util;

import org.json.JSONException;

/**
 * 特定类型的 JSON 解码器。
 */
public interface JsonDecoderResolver {

    /**
     * 是否能解码为该类型。
     */
    boolean canDecoder(Class type);

    Object toObject(String strJson, Class type) throws JSONException;

    /**
     * Same as the two-argument form, with extra decoder settings.
     */
    Object toObject(String strJson, Class type, DecoderSetting decoderSetting) throws JSONException;
}
