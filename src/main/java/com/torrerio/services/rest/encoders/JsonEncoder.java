/*
 * Writes Java objects out as UTF-8 JSON, both as a JAX-RS body writer and as a Restlet
 * Representation through toRepresentation. Both paths first normalize the entity with
 * toFormatedObject, which keeps JSONObject and JSONArray as they are, parses JSON strings, and
 * hands anything else to a per-instance JsonConverter; writeTo then serializes with
 * toFormatedString, whose indentation is controlled by the overridable isindent.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.rest.util.JsonConverter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.CharacterSet;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * 将Java对象写出为JSON格式(期望字符集是UTF-8)的字节流；
 */

@Produces({ javax.ws.rs.core.MediaType.APPLICATION_JSON })
@Provider
public class JsonEncoder extends Encoder implements MessageBodyWriter {

	private JsonConverter converter = new JsonConverter();

	@Override
	public boolean isWriteable(Class type, Type genericType, Annotation[] annotations,
			javax.ws.rs.core.MediaType mediaType) {
		// Only a media type equal to application/json under MediaType.equals is writable; this
		// check is separate from isEncodeAllow, which serves the Restlet path.
		if (javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE.equals(mediaType)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void writeTo(Object entity, Class type, Type genericType, Annotation[] annotations,
			javax.ws.rs.core.MediaType mediaType, MultivaluedMap httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// A null entity, or one the converter turns into null, writes no body and sets no
		// Content-Type header.
		if (entity == null) {
			return;
		}
		Object formatedEntity = toFormatedObject(entity);
		if (formatedEntity == null) {
			return;
		}
		// The charset matches the UTF-8 writer below, and the header is set before the first body
		// byte is written.
		httpHeaders.putSingle("Content-Type", mediaType.toString() + ";charset=" + "UTF-8");
		String jsonString = toFormatedString(formatedEntity);
		Writer entityWriter = null;
		entityWriter = new BufferedWriter(new OutputStreamWriter(entityStream, "utf-8"));
		if (jsonString != null) {
			entityWriter.write(jsonString, 0, jsonString.length());
		}
		// Closing the BufferedWriter flushes it and also closes entityStream.
		entityWriter.close();
	}

	/**
	 * 创建支持的媒体类型。
	 * 
	 * @return MediaType 的列表,对于JSON输出，该列表仅包括 MediaType.APPLICATION_JSON。
	 */
	@Override
	protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
		List<org.restlet.data.MediaType> mediaTypes = new ArrayList<org.restlet.data.MediaType>();
		mediaTypes.add(org.restlet.data.MediaType.APPLICATION_JSON);
		return mediaTypes;
	}

	@Override
	public Representation toRepresentation(org.restlet.data.MediaType mediaType, Object entity) {
		Representation representation = null;
		// Returns null, not an empty representation, when there is nothing to encode or the type
		// is not accepted, e.g. text/xml against the single application/json entry.
		if (entity == null || !this.isEncodeAllow(mediaType)) {
			return representation;
		}
		Object formatedEntity = toFormatedObject(entity);
		if (formatedEntity == null) {
			return representation;
		} else if (formatedEntity instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) formatedEntity;
			representation = new JsonRepresentation(jsonArray);
		} else if (formatedEntity instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) formatedEntity;
			representation = new JsonRepresentation(jsonObject);
		} else if (formatedEntity.getClass().isPrimitive() || formatedEntity instanceof String) {
			String str = formatedEntity.toString();
			representation = new StringRepresentation(str);
			representation.setCharacterSet(CharacterSet.UTF_8);
		} else {
			// For other formatted values the original entity's toString is used, and only when
			// JsonConverter.isEncapsulation accepts its class; otherwise the result stays null.
			if (JsonConverter.isEncapsulation(entity.getClass())) {
				representation = new StringRepresentation(entity.toString());
				representation.setCharacterSet(CharacterSet.UTF_8);
			}
		}
		if (representation != null) {
			// The representation is labelled with the requested media type.
			representation.setMediaType(mediaType);
		}
		return representation;
	}

	// 字符串先尝试解析为 JSONObject 或 JSONArray，否则交给 JsonConverter 转换
	protected Object toFormatedObject(Object source) {
		if ((source instanceof JSONArray) || (source instanceof JSONObject)) {
			return source;
		}
		Object formatedObj = null;
		if (source instanceof String) {
			try {
				// A parse failure is expected for non-object text and is swallowed so the array
				// parse and then the converter can be tried; e.g. "[1,2]" fails here and becomes a
				// JSONArray below.
				formatedObj = new JSONObject((String) source);
			} catch (JSONException e) {
			}
			if (formatedObj == null) {
				try {
					formatedObj = new JSONArray((String) source);
				} catch (JSONException e) {
				}
			}
		}
		if (formatedObj == null) {
			formatedObj = converter.toFormatedObject(source);
		}
		return formatedObj;
	}

	// 根据 isindent() 决定是否缩进输出
	protected String toFormatedString(Object formatedSource) {
		String returnStr = null;
		if (isindent()) {
			try {
				if (formatedSource instanceof JSONObject) {
					// Indents nested levels by two spaces; the JSONException from toString(int) is
					// rethrown unchecked as WebApplicationException.
					returnStr = ((JSONObject) formatedSource).toString(2);
				} else if (formatedSource instanceof JSONArray) {
					returnStr = ((JSONArray) formatedSource).toString(2);
				} else {
					returnStr = formatedSource.toString();
				}
			} catch (JSONException e) {
				throw new WebApplicationException(e);
			}
		} else {
			returnStr = formatedSource.toString();
		}
		return returnStr;
	}

	@Override
	public long getSize(Object t, Class type, Type genericType, Annotation[] annotations,
			javax.ws.rs.core.MediaType mediaType) {
		// -1 tells JAX-RS the length is not known in advance.
		return -1;
	}

	// Subclasses override this to get indented output in writeTo.
	protected boolean isindent() {
		return false;
	}
}
