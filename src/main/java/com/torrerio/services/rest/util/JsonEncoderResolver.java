package com.torrerio.services.rest.util;

/**
 * 特定类型的 JSON 编码器。
 */
public interface JsonEncoderResolver {

    /**
     * 是否能编码该类型。
     */
    boolean canEncoder(Class type);

    /**
     * 把对象转为 JSONObject、JSONArray、字符串或数值等 JSON 值。
     */
    Object toFormatedObject(Object obj);
}
