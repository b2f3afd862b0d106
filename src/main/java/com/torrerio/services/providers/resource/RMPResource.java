/*
 * Fixed set of error message identifiers for the REST map provider, covering configuration, URL,
 * encoding, decoding, parameter and map existence failures.
 */
package com.torrerio.services.providers.resource;

/**
 * RestMapProvider 的消息键（资源包 com.torrerio.services.providers.RMPResource）。
 */
public enum RMPResource {
    DECODE_RESULT_EXCEPTION,
    ENCODE_EXCEPTION,
    INVALID_CONFIG_TYPE,
    INVALID_SERVICE_URL,
    LAYERSNULL,
    MAP_NAME_NOT_EXIST,
    MAP_NOTEXIST,
    NOT_INITED,
    NULL_MAPPARAMETER,
    PARAM_NULL
}
