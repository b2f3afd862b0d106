package com.torrerio.services.components.impl;

/**
 * 地图组件的摘要映射，由 MapImpl 的 @Component(digestMapping) 指明。
 */
public class MapDigestMapping {
}
