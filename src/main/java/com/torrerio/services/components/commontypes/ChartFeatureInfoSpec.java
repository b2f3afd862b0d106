package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 海图物标信息描述。
 */
public class ChartFeatureInfoSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    public ChartFeatureInfoSpec() {

    }
}
