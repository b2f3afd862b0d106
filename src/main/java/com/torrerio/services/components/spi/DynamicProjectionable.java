/*
 * Lists, per map name, the projected coordinate systems a provider can reproject that map into.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * 支持动态投影的提供者：列出地图可投影到的坐标系。
 */
public interface DynamicProjectionable {

    List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName);
}
