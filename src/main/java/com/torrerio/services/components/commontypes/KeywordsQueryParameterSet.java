/*
 * Serializable keyword-query parameter set with no fields, so every instance carries the same
 * state.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 关键字查询参数集。
 */
public class KeywordsQueryParameterSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public KeywordsQueryParameterSet() {

    }
}
