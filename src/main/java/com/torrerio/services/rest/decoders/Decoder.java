/*
 * Defines the base for decoders that turn text into maps, lists, objects and sets, and that report
 * which media types they accept. The supported list comes from the subclass's
 * createSupportedMediaTypes, is rebuilt if it is null, and is handed out only as fresh copies,
 * which isDecoderAllow compares against by exact equality.
 */
package com.torrerio.services.rest.decoders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.data.MediaType;

/**
 * @file Decoder.java
 * @description 解码器基类
 */
public abstract class Decoder {
	/**
	 * Set during base-class construction, so a subclass's createSupportedMediaTypes runs before
	 * that subclass's own fields are initialized and must not rely on them.
	 */
	private List<MediaType> supportedMediaTypes = createSupportedMediaTypes();

	/**
	 * 获取此解码器支持的媒体类型。
	 * 
	 * @return 支持的媒体类型列表。
	 */
	public List<MediaType> getSupportedMediaTypes() {
		if (supportedMediaTypes == null) {
			supportedMediaTypes = createSupportedMediaTypes();
		}

		// Copying keeps callers from changing the stored list; a null from the factory yields null
		// here.
		List<MediaType> supportedMediaList = null;
		if (supportedMediaTypes != null) {
			supportedMediaList = new ArrayList<MediaType>();
			for (int i = 0; i < supportedMediaTypes.size(); i++) {
				supportedMediaList.add(supportedMediaTypes.get(i));
			}
		}
		return supportedMediaList;
	}

	/**
	 * 判断是否支持指定媒体类型
	 * 
	 * @param mediaType
	 * @return true-> 支持, false<-不支持
	 */
	public boolean isDecoderAllow(MediaType mediaType) {
		boolean isDecoderAllow = false;

		if (mediaType != null && getSupportedMediaTypes() != null && getSupportedMediaTypes().size() > 0) {
			for (int i = 0; i < getSupportedMediaTypes().size(); i++) {
				// Each getSupportedMediaTypes call builds a new copy, and a match needs an equal
				// MediaType, not a wildcard pattern.
				if (mediaType.equals(getSupportedMediaTypes().get(i))) {
					isDecoderAllow = true;
				}
			}
		}
		return isDecoderAllow;
	}

	/**
	 * 这个方法在实现的时候应该创建一个新的支持媒体类型列表并返回。对于 {@linkplain Decoder#getSupportedMediaTypes()}
	 * 的每次调用结果应该是一个独立的列表对象。返回的 List 是可变的。这也是默认的列表初始化方法。
	 * 
	 * @return 支持媒体类型列表
	 */
	protected abstract List<MediaType> createSupportedMediaTypes();

	/**
	 * 将JSON数据解析为一个Map。
	 * 
	 * @param text
	 *            JSON字符串
	 * @param nameClassMapping
	 *            节点名称到Java类型的映射
	 */
	public abstract Map<String, Object> toMap(String text, Map<String, Class> nameClassMapping);

	public abstract <T> List<T> toList(String text, Class<T> elementClass) throws Exception;

	public abstract <T> T toObject(String json, Class<T> targetClass) throws Exception;

	public abstract Set toSet(String json, Class elementClass) throws Exception;
}
