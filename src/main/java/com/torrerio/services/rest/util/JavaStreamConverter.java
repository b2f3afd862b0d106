/*
 * Converts between objects and Java serialization bytes: toStream serializes a Serializable object
 * into an in-memory stream, and the toObject methods read one serialized object back. A
 * deserialized byte array is treated as a further serialized payload and unwrapped recursively.
 * I/O and class-loading failures are logged and reported as a null result instead of being thrown.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class JavaStreamConverter {

	private static final String       CLOSE_FAILED_KEY = "Stream.close.failed";

	private static ResourceManager    resourceManager  = new ResourceManager("com.torrerio.services.commons");

	private static IMessageConveyor   messageConveyor  = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory   loggerFactory    = new LocLoggerFactory(messageConveyor);

	private static LocLogger          logger           = loggerFactory.getLocLogger(JavaStreamConverter.class);

	/**
	 * Returns null for a null stream, throws for a null class, and returns null when reading fails
	 * or the class is not found. The class serves only the unchecked cast, so a mismatched type
	 * surfaces as ClassCastException at the caller. The caller's stream is always closed here.
	 */
	public <T> T toObject(InputStream is, Class<T> clz) {
		if (is == null) {
			return null;
		}
		if (clz == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "clz"));
		}
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            ois = new ObjectInputStream(is);
            obj = ois.readObject();
            // a nested byte array holds another serialized object
            if (obj instanceof byte[]) {
                return toObject((byte[]) obj, clz);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e.getCause());
        } catch (ClassNotFoundException e1) {
            logger.warn(e1.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e1) {
                logger.warn(ResourceManager.getCommontypesResource().getMessage(CLOSE_FAILED_KEY), e1);
            }
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                logger.warn(ResourceManager.getCommontypesResource().getMessage(CLOSE_FAILED_KEY), e);
            }
        }
		return (T) obj;
	}

	/**
	 * Null bytes return null before the class argument is checked.
	 */
	public <T> T toObject(byte[] bytes, Class<T> clz) {
		if (bytes == null) {
			return null;
		}
		return toObject(new ByteArrayInputStream(bytes), clz);
	}

	/**
	 * Returns null for null input and on a serialization I/O failure; an object that is not
	 * Serializable is rejected up front with a localized IllegalArgumentException.
	 */
	public InputStream toStream(Object obj) {
		if (obj == null) return null;
		if (!(obj instanceof Serializable)) {
			throw new IllegalArgumentException(resourceManager.getMessage("JavaStreamConverter.toStream.Unserializable", obj.getClass().toString()));
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		InputStream is = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			byte[] bytes = baos.toByteArray();
			is = new ByteArrayInputStream(bytes);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e.getCause());
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				logger.warn(ResourceManager.getCommontypesResource().getMessage(CLOSE_FAILED_KEY), e);
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				logger.warn(ResourceManager.getCommontypesResource().getMessage(CLOSE_FAILED_KEY), e);
			}
		}
		return is;
	}

}
