package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 海图查询参数集。
 */
public class ChartQueryParameterSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public ChartQueryParameterSet() {

    }
}
