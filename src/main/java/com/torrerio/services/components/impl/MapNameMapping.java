package com.torrerio.services.components.impl;

/**
 * 地图组件的名称映射，由 MapImpl 的 @Component(nameMapping) 指明：组件以其提供者的地图名称对外命名。
 */
public class MapNameMapping {
}
