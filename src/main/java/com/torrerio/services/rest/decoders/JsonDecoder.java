/*
 * Reads JSON request bodies into Java objects as a JAX-RS body reader and offers the same
 * conversions directly through the Decoder methods. Each public method checks its arguments, with
 * error messages looked up by key, then delegates to one JsonConverter held per instance. readFrom
 * buffers the whole stream as UTF-8 text before converting. Type restrictions added here live in
 * that per-instance converter, while resolvers are registered on the JsonConverter class itself.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 将以JSON格式(期望字符集是UTF-8)的字节流读取为Java对象；
 */
@Consumes({ javax.ws.rs.core.MediaType.APPLICATION_JSON })
@Provider
public class JsonDecoder extends Decoder implements MessageBodyReader<Object> {
	// Supplies the localized text for the IllegalArgumentException and HttpException messages
	// thrown below.
	private ResourceManager resourceManager = new ResourceManager("resource/CommonsUtilsRest");
	private JsonConverter converter = new JsonConverter();

	@Override
	public <T> List<T> toList(String text, Class<T> elementClass) throws JSONException {
		// Unlike toObject and toMap, null text is rejected here rather than mapped to null.
		if (text == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.text.null"));
		}
		if (elementClass == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
		}
		return converter.toList(text, elementClass);
	}

	/**
	 * 将JSON数据解析为指定的Java对象
	 * 
	 * @param text
	 *            JSON字符串
	 * @param targetClass
	 *            目标Java对象的类型
	 * @return targetClass的实例，如果text为null，返回null；
	 * @throws JSONException
	 */
	@Override
	public <T> T toObject(String text, Class<T> targetClass) throws JSONException {
		// Null text gives null before targetClass is checked, so toObject(null, null) returns null
		// instead of throwing.
		if (text == null) {
			return null;
		}
		if (targetClass == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage("JsonDecoder.toObject.argument.targetClass.null"));
		}

		return converter.toObject(text, targetClass);
	}

	/**
	 * 将JSON数据转换为一个Map。对于Map中未指定类型的成员，尝试实例化它们的Java类型。
	 * 
	 * @param text
	 *            JSON字符串。
	 * @param nameClassMapping
	 *            Map中的每个可序列化对象到它所属类型的映射，用于将其Java类型实例化为一个Java对象。
	 * @return 可序列化对象名称到JavaBean的映射
	 */
	@Override
	public Map<String, Object> toMap(String text, Map<String, Class> nameClassMapping) {
		if (text == null) {
			return null;
		}
		if (nameClassMapping == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.nameClassMapping.null"));
		}

		return converter.toMap(text, nameClassMapping);
	}

	/**
	 * 将JSON数据解析为一个Set
	 * 
	 * @param text
	 *            JSON字符串
	 * @param elementClass
	 *            集合元素的类型
	 * @return JavaBean的{@linkplain java.util.Set}
	 * @throws JSONException
	 */
	@Override
	public Set toSet(String text, Class elementClass) throws JSONException {
		// Same checks and messages as toList: both null text and null elementClass throw.
		if (text == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.text.null"));
		}
		if (elementClass == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
		}
		return converter.toSet(text, elementClass);
	}

	/**
	 * 创建支持的媒体类型。
	 * 
	 * @return MediaType 的列表，包括 MediaType.APPLICATION_JSON 和 new MediaType("application/jsonp")。
	 */
	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		// Called from the Decoder field initializer, before this class's fields exist, so it uses
		// none of them; application/jsonp is accepted alongside application/json.
		List<MediaType> mediaTypes = new ArrayList<MediaType>();
		mediaTypes.add(MediaType.APPLICATION_JSON);
		mediaTypes.add(new MediaType("application/jsonp"));
		return mediaTypes;
	}

	/**
	 * 将JSONArray解析为指定类型的数组
	 * 
	 * @param jsonArray
	 *            JSON数组
	 * @param elementClass
	 *            数组元素的Java类型
	 * @return elementType[]类型的实例，如果jsonArray为null，返回null
	 * @throws JSONException
	 */
	public Object toArray(JSONArray jsonArray, Class elementClass) throws JSONException {
		// The class is checked before the array, so a null elementClass throws even when jsonArray
		// is null.
		if (elementClass == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.arrayElementType.null"));
		}
		if (jsonArray == null) {
			return null;
		}

		return converter.toArray(jsonArray, elementClass);
	}

	/**
	 * 将JSON数据解析为指定类型的数组
	 * 
	 * @param json
	 *            JSON字符串
	 * @param elementClass
	 *            数组元素的Java类型
	 * @return elementType[]类型的实例，如果json为null，返回null
	 * @throws JSONException
	 */
	public Object toArray(String json, Class elementClass) throws JSONException {
		if (json == null) {
			return null;
		}
		// Text that is not a JSON array makes the JSONArray constructor throw JSONException to the
		// caller; the elementClass check happens in the JSONArray overload.
		JSONArray jsonArray = new JSONArray(json);
		return toArray(jsonArray, elementClass);
	}

	// 向JsonConverter注册JsonDecoderResolver对象
	public void addResolvers(List<JsonDecoderResolver> resolvers) {
		if (resolvers == null) {
			return;
		}
		for (JsonDecoderResolver resolver : resolvers) {
			// A static call: each resolver is registered on JsonConverter as a whole rather than
			// on this decoder's converter field.
			JsonConverter.addDecoderResolver(resolver);
		}
	}

	// 为要解析的类型的字段添加类型限制
	public void addTypeRestrict(Class clazz, String fieldName, JsonConverter.FieldInfo fieldInfo) {
		// Affects only this instance's converter, which readFrom and the other conversion methods
		// use.
		this.converter.addTypeRestrict(clazz, fieldName, fieldInfo);
	}

	@Override
	public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations,
			javax.ws.rs.core.MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		// Bytes are always decoded as UTF-8, whatever charset the request declares.
		BufferedReader in = new BufferedReader(new InputStreamReader(entityStream, "utf-8"));
		StringBuilder builder = new StringBuilder();

		String line = null;
		// readLine drops line terminators and lines are joined with nothing between them; outside
		// JSON strings those breaks are only whitespace.
		while ((line = in.readLine()) != null) {
			builder.append(line);
		}
		// The field converter is used here, so type restrictions added through addTypeRestrict
		// also apply to request bodies.
		JsonConverter converter = this.converter;
		try {
			return converter.to(builder.toString(), type);
		} catch (JSONException e) {
			// Malformed JSON becomes a 400 Bad Request for the client instead of an unhandled
			// JSONException.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("requestEntity.notValid"), e);
		}
	}

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations,
			javax.ws.rs.core.MediaType mediaType) {
		// Accepts every type; which requests reach this reader is narrowed by the @Consumes media
		// type.
		return true;
	}
}
