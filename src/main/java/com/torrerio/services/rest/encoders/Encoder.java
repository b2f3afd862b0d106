/*
 * Base for encoders that turn an entity into a Restlet Representation for a chosen media type.
 * Supported types come from the subclass factory and are copied on each read; isEncodeAllow
 * accepts a requested type when some supported entry equals it by main type and subtype or matches
 * it as a wildcard pattern.
 */
package com.torrerio.services.rest.encoders;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 *编码器基类
 */
public abstract class Encoder {
	/**
	 * Filled during base-class construction, before subclass fields are initialized.
	 */
	private List<MediaType> supportedMediaTypes = createSupportedMediaTypes();

	/**
	 * 获取此编码器支持的媒体类型。
	 *
	 * @return 支持的媒体类型列表。
	 */
	public List<MediaType> getSupportedMediaTypes() {
		if (this.supportedMediaTypes == null) {
			this.supportedMediaTypes = createSupportedMediaTypes();
		}
		List<MediaType> supportedMediaList = null;
		if (this.supportedMediaTypes != null) {
			supportedMediaList = new ArrayList<MediaType>();
			for (int i = 0; i < supportedMediaTypes.size(); i++) {
				supportedMediaList.add(supportedMediaTypes.get(i));
			}
		}
		return supportedMediaList;
	}

	protected abstract List<MediaType> createSupportedMediaTypes();

	/**
	 * 判断编码器是否支持此媒体类型。
	 * 
	 * @param mediaType 媒体类型
	 * @return 支持-> true， 不支持->false
	 */
	public boolean isEncodeAllow(MediaType mediaType) {
		boolean isEncodeAllow = false;
		List<MediaType> mediaList = getSupportedMediaTypes();
		if (mediaType != null && mediaList != null && mediaList.size() > 0) {
			for (int i = 0; i < mediaList.size(); i++) {
				MediaType mtTmp = mediaList.get(i);
				// Parameters such as charset are ignored: only main type and subtype are compared.
				if (isTypeMatch(mtTmp, mediaType) || isSameType(mtTmp, mediaType)) {
					isEncodeAllow = true;
					break;
				}
			}
		}
		return isEncodeAllow;
	}

	private boolean isSameType(MediaType pattern, MediaType target) {
		boolean isSame = pattern.getMainType().equals(target.getMainType())
				&& pattern.getSubType().equals(target.getSubType());
		return isSame;
	}

	private boolean isTypeMatch(MediaType pattern, MediaType target) {
		boolean matchAll = isSameType(pattern, MediaType.ALL);
		// A null target counts as a match here, which skips the main-type comparison below that
		// would dereference it.
		if (!matchAll && target != null && !isSameType(pattern, target)) {
			matchAll = false;
		} else {
			matchAll = true;
		}

		if (!matchAll) {
			if (pattern.getMainType().equals(target.getMainType())) {
				if (pattern.getSubType().equals(target.getSubType()) || pattern.getSubType().equals("*")
						|| pattern.getSubType().startsWith("*+")
								&& target.getSubType().endsWith(pattern.getSubType().substring(2))) {
					matchAll = true;
				}
			}
		}

		return matchAll;
	}

	/**
	 * 编码。
	 *
	 * @param serializedMediaType 序列化媒体类型
	 * @param entity 实体
	 */
	public abstract Representation toRepresentation(MediaType serializedMediaType, Object entity);
}
