/*
 * Turns a DOM Document into XML text with a JAXP identity Transformer, declaring UTF-8 and the xml
 * output method. A null document or a TransformerException gives null instead of an exception, so
 * callers must check the result.
 */
package com.torrerio.services.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * DOM 文档与字符串的转换。
 */
public final class XMLTransformUtils {

    private XMLTransformUtils() {
    }

    /**
     * 把文档序列化为 UTF-8 编码声明的 XML 字符串；失败时返回 null。
     */
    public static String toString(Document doc) {
        if (doc == null) {
            return null;
        }
        try {
            // A new factory and transformer are made on every call, so no Transformer instance is
            // shared between threads.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Only the encoding named in the XML declaration is set; the result is a Java String,
            // and the bytes are produced only when that string is written out.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            // The exception is dropped, so null is the only sign of failure.
            return null;
        }
    }
}
