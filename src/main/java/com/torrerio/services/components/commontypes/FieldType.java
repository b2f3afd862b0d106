/*
 * Lists the data types a Recordset can report for its fields.
 */
package com.torrerio.services.components.commontypes;

/**
 * 字段类型。
 */
public enum FieldType {
    BOOLEAN,
    BYTE,
    INT16,
    INT32,
    INT64,
    SINGLE,
    DOUBLE,
    DATETIME,
    LONGBINARY,
    TEXT,
    CHAR,
    WTEXT
}
