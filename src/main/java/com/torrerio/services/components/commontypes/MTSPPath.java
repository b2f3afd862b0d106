/*
 * Path from a multiple-traveling-salesman analysis. Its center and nodesVisited are untyped and
 * hold node IDs or points.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 多旅行商分析路径：配送中心（结点 ID 或坐标点）与途经结点。
 */
public class MTSPPath implements Serializable {

    private static final long serialVersionUID = 1L;

    public Object center;

    public Object[] nodesVisited;

    public MTSPPath() {

    }
}
