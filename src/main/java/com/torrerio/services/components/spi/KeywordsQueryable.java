/*
 * Optional provider capability: run a keyword query against a named map and return a QueryResult.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;

/**
 * 支持关键字查询的提供者。
 */
public interface KeywordsQueryable {

    QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet parameters);
}
