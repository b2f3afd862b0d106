/*
 * Writes XML text straight to a Writer, one call at a time, with no tree kept in memory. setWriter
 * must be called before any other method. tagOpen is the only state shared between calls. It is
 * true after openStartElement, so attribute calls can append to the unfinished start tag. The next
 * characters, cdata, element or child start closes that tag with '>', and endElement turns it into
 * a self-closing tag. Each IOException from the Writer is rethrown wrapped in
 * XMLSerializeException.
 */
package com.torrerio.services.util;

import java.io.IOException;
import java.io.Writer;

/**
 * XML 快速录制类
 */
public class XMLRecord {

	private Writer writer;
	/**
	 * True while the last start tag still lacks its closing '>'; attributes written at any other
	 * time would land in element content.
	 */
	private boolean tagOpen = false;

	/**
	 * @param writer 所要设置的 writer
	 */
	public void setWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * 开始解析 XML 文档
	 * 
	 * @param encoding 所要设置的编码
	 * @param version 所要设置的版本号
	 */
	public void startDocument(String encoding, String version) {
		// With version "1.0" and encoding "UTF-8" the output is <?xml version="1.0"
		// encoding="UTF-8"?>; a null encoding leaves out the encoding attribute.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"");
			sb.append(version);
			sb.append('"');
			if (encoding != null) {
				sb.append(" encoding=\"");
				sb.append(encoding);
				sb.append('"');
			}
			sb.append("?>");
			this.writer.write(sb.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}

	/**
	 * 开始一个元素，写出 <code>&lt;tagName</code>，标签保持打开状态以便追加属性
	 * 
	 * @param tagName	元素名
	 * @param nothing	未使用
	 */
	public void openStartElement(String tagName, Object nothing) {
		try {
			StringBuffer buffer = new StringBuffer();
			// A parent tag that is still open is closed first, so the new child starts after the
			// parent's '>'.
			if (this.tagOpen) {
				buffer.append('>');
			}
			this.tagOpen = true; // tag已经打开
			buffer.append('<').append(tagName);
			this.writer.write(buffer.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}

	/**
	 * 属性
	 * 
	 * @param uri	给定的URI
	 * @param name	 给定属性名
	 */
	public void attribute(String uri, String name, String value) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(' ');
			// The first argument is written as a prefix before a colon: "xsi" and "type" give
			// xsi:type="..."; no namespace declaration is added.
			buffer.append(uri);
			buffer.append(':');
			buffer.append(name);
			buffer.append('=');
			buffer.append('"');
			this.writeValue(value, buffer);
			buffer.append('"');
			this.writer.write(buffer.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}

	/**
	 * 属性
	 * 
	 * @param name	 给定属性名
	 * @param value	 给定属性值
	 */
	public void attribute(String name, String value) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(' ');
			buffer.append(name);
			buffer.append('=');
			buffer.append('"');
			this.writeValue(value, buffer);
			buffer.append('"');
			this.writer.write(buffer.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}

	/**
	 * 结束一个元素
	 * 
	 * @param tagName	元素名，标签仍打开时写出 <code>/&gt;</code>
	 */
	public void endElement(String tagName) {
		try {
			StringBuffer buffer = new StringBuffer();
			// An element that has had no content is closed as <a/> and tagName is not used;
			// otherwise a full </a> end tag is written.
			if (this.tagOpen) {
				buffer.append('/').append('>');
				this.tagOpen = false;
			} else {
				buffer.append('<').append('/').append(tagName).append('>');
			}
			this.tagOpen = false;
			this.writer.write(buffer.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}

	/**
	 * 添加内容值
	 * 
	 * @param value
	 */
	public void characters(String value) {
		try {
			StringBuffer buffer = new StringBuffer();
			if (this.tagOpen) {
				this.tagOpen = false;
				buffer.append('>');
			}
			// Text is escaped by writeValue; a null value throws NullPointerException there.
			this.writeValue(value, buffer);
			this.writer.write(buffer.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}

	/**
	 * <code>&lt;![CDATA[section]]></code>
	 * 
	 * @param section
	 */
	public void cdata(String section) {
		try {
			StringBuffer buffer = new StringBuffer();
			if (this.tagOpen) {
				this.tagOpen = false;
				buffer.append('>');
			}
			// The section is written between the CDATA markers without any escaping.
			buffer.append("<![CDATA[").append(section).append("]]>");
			this.writer.write(buffer.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}

	/**
	 * 值
	 * 
	 * @param value
	 * @param buffer
	 */
	protected void writeValue(String value, StringBuffer buffer) {
		// When none of the three escaped characters occurs, the value is appended unchanged; a
		// null value throws NullPointerException here.
		if (value.indexOf('&') > -1 || value.indexOf('<') > -1 || value.indexOf('"') > -1) {
			char[] chars = value.toCharArray();
			// Example: a<b&"c becomes a&lt;b&amp;&quot;c.
			for (char c : chars) {
				switch (c) {
				case '"':
					buffer.append("&quot;");
					break;

				case '&':
					buffer.append("&amp;");
					break;

				case '<':
					buffer.append("&lt;");
					break;

				default:
					buffer.append(c);
					break;
				}
			}
		} else {
			buffer.append(value);
		}
	}

	/**
	 * 空元素
	 * 
	 * @param tagName 元素名
	 */
	public void element(String tagName) {
		try {
			StringBuffer buffer = new StringBuffer();
			if (this.tagOpen) {
				buffer.append('>');
				this.tagOpen = false;
			}
			// This leaves tagOpen false, so a later endElement for the parent writes a full
			// </parent> end tag.
			buffer.append('<').append(tagName).append('/').append('>');
			this.writer.write(buffer.toString());
		} catch (IOException e) {
			throw new XMLSerializeException(e);
		}
	}
}
