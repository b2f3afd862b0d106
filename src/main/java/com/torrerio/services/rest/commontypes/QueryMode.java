/*
 * The five query kinds a REST query request can name.
 */
package com.torrerio.services.rest.commontypes;

/**
 * REST 查询方式。
 */
public enum QueryMode {
    BoundsQuery,
    DistanceQuery,
    FindNearest,
    SpatialQuery,
    SqlQuery
}
