/*
 * Non-instantiable class with no members; only its class name is used.
 */
package com.torrerio.services.util;

/**
 * DES 工具类；在此只作为 UTFGrid 相关日志的记录器名称。
 */
public final class DESUtil {

    private DESUtil() {
    }
}
