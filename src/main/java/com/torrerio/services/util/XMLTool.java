package com.torrerio.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML 工具类
 * <p>该类应该具备的功能包含如下些方面：
 * <ul>
 * <li>读取文件获取解析树：{@link #parse(String)},{@link #parse(File)},{@link #parse(InputStream)}
 * <li>节点遍历：{@link #getChildNodes(Node, String)},{@link #createNodes(Node, String...)},{@link #getChildNode(Node, String)},{@link #getChildNode(Node, String, String, String)},{@link #getNode(Node, String...)}
 * <li>节点文本：{@link #getNodeText(Node)},{@link #getNodeText(String, String)}
 * <li>节点设置属性值：{@link #getAttribute(Node, String)},{@link #getAttribute(Node, String, String)}
 * <li>生成XML：{@link #save(Document, File)}
 * </ul>
 */
public final class XMLTool {

	/** 编码 */
	private static final String UTF8_ENCODING = "UTF-8";
	/** 共享的 DocumentBuilderFactory */
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	static {
		// Every builder made from the shared factory inherits these settings, so both
		// parse(InputStream) and getNodeText(String, String) do not load external entities or
		// DTDs.
		disableExternalEntities(documentBuilderFactory);
	}
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
	/**
	 * 禁止实例化
	 */
	private XMLTool() {
		super();
	}

	/**
	 * 关闭外部实体与外部 DTD 的加载
	 * @param factory 要设置的工厂
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Each feature is set in turn; if one is unsupported the exception skips the ones after
		// it, and parsing continues with the parser defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时保持默认设置
		}
	}

	/**
	 * 读取 xml 文件、获取解析树
	 * @param filePath xml文件绝对路径
	 * @return 根据 xml 文件构建的 Documnet，出错返回 null
	 */
	public static Document parse(String filePath) {
		return parse(new File(filePath));
	}

	/**
	 * 读取 xml 文件、获取解析树
	 * @param file 指定的文件
	 * @return 根据 xml 文件构建的 Documnet，出错返回 null
	 */
	public static Document parse(File file) {
		Document doc = null;
		// A null or nonexistent file gives null rather than an exception; only a file that exists
		// but cannot be opened throws IllegalArgumentException.
		if (file != null && file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				doc = parse(in);
			} catch (FileNotFoundException e) {
				throw new IllegalArgumentException(resourceManager.getMessage("XMLTool.parse.FileNotFoundException", file.getAbsolutePath()), e);
			} finally {
				// parse(InputStream) also closes the stream; closing it a second time here has no
				// effect.
				IOUtils.closeQuietly(in);
			}
		}
		return doc;
	}

	/**
	 * 读取 xml 文件、获取解析树
	 * @param in InputStream的流
	 * @return 根据 xml 文件构建的 Documnet，出错返回 null
	 */
	public static Document parse(InputStream in) {
		Document doc = null;
		if (in != null) {
			try {
				// 读取文件、构造 DOM 格式的文件结构模型
				DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
				// Any parse failure, including malformed XML, is swallowed and null is returned,
				// so callers must check for null.
				doc = docBuilder.parse(in);
			} catch (Exception e) {}
			finally {
				// The stream is always closed, even one the caller passed in, so it cannot be
				// reused after this call.
				IOUtils.closeQuietly(in);
			}
		}

		return doc;
	}

	public static Document parse(String contents, boolean namespaceAware) {
		Document doc = null;
		if (contents != null) {
			try {
				// A fresh factory is built on each call because namespace awareness differs per
				// call, and the shared factory is left unchanged.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(namespaceAware);
				disableExternalEntities(dbf);
				DocumentBuilder docBuilder = dbf.newDocumentBuilder();
				doc = docBuilder.parse(new InputSource(new StringReader(contents)));
			} catch (SAXException | IOException | ParserConfigurationException e) {
				//do nothing
			}
		}
		return doc;
	}

	/**
	 * 根据给定字符串，构造一个XML树的Document。
	 * @param contents xml 字符串。
	 * @return 根据 xml 构建的 Documnet 对象，出错返回 null。
	 */
	public static Document newDocument(String contents) {
		return parse(contents, false);
	}

	/**
	 * 获取给定节点指定名称的子节点
	 * @param parentNode 父节点
	 * @param childName 子节点名，非区分大小写
	 * @return 子节点，如果未找到返回 null
	 */
	public static Node getChildNode(Node parentNode, String childName) {
		Node childNode = null;
		if (parentNode != null && parentNode.hasChildNodes()) {
			NodeList childNodes = parentNode.getChildNodes();
			for (int i = 0, length = childNodes.getLength(); i < length; i++) {
				Node node = childNodes.item(i);
				// Only the first match among direct children is returned; deeper descendants are
				// not searched.
				if (matchesNodeName(node, childName)) {
					childNode = node;
					break;
				}
			}
		}
		return childNode;
	}

	/**
	 * 获取给定节点的子节点，并且节点的指定属性等于指定的值
	 * @param parentNode 父节点
	 * @param childName 子节点名，非区分大小写
	 * @param attrName 属性名
	 * @param attrValue 属性值，区分大小写
	 * @return 子节点，如果未找到返回 null
	 */
	public static Node getChildNode(Node parentNode, String childName, String attrName, String attrValue) {
		Node childNode = null;
		if (parentNode != null && parentNode.hasChildNodes()) {
			NodeList childNodes = parentNode.getChildNodes();
			for (int i = 0, length = childNodes.getLength(); i < length; i++) {
				Node node = childNodes.item(i);
				String nodeName = node.getNodeName();
				// A child that matches by name but lacks attrName is skipped, as are nodes that
				// carry no attribute map. A null attrValue throws NullPointerException.
				NamedNodeMap attrs = node.getAttributes();
				Node attr = attrs == null ? null : attrs.getNamedItem(attrName);
				if (nodeName.equalsIgnoreCase(childName) && attr != null && attrValue.equals(attr.getNodeValue())) {
					childNode = node;
					break;
				}
			}
		}
		return childNode;
	}

	/**
	 * 获取一组子节点
	 * @param parentNode 父节点
	 * @param childName 子节点名字
	 * @return 子节点组
	 */
	public static Node[] getChildNodes(Node parentNode, String childName) {
		List<Node> result = new ArrayList<Node>();

		if (parentNode != null && parentNode.hasChildNodes()) {
			NodeList childNodes = parentNode.getChildNodes();
			for (int i = 0, length = childNodes.getLength(); i < length; i++) {
				Node node = childNodes.item(i);
				if (matchesNodeName(node, childName)) {
					result.add(node);
				}
			}
		}
		return result.toArray(new Node[result.size()]);
	}

	/**
	 * Case-insensitive match. With a namespace-aware parse, "gml:pos" matches both "pos" and
	 * "gml:pos"; without one, localName is null and only the full name is compared.
	 */
	private static boolean matchesNodeName(Node node, String expectedName) {
		String localName = node.getLocalName();
		String qualifiedName = node.getNodeName();
		if (localName == null) {
			return qualifiedName.equalsIgnoreCase(expectedName);
		} else {
			return localName.equalsIgnoreCase(expectedName) || qualifiedName.equalsIgnoreCase(expectedName);
		}
	}

	/**
	 * 根据给定的节点获取属性名对应的属性值
	 * @param node 给定的节点
	 * @param attributeName 属性名，非null
	 * @return 属性值;如果找不到返回空字符串。
	 */
	public static String getAttribute(Node node, String attributeName) {
		return XMLTool.getAttribute(node, attributeName, "");
	}

	/**
	 * 根据给定的节点获取属性名对应的属性值
	 * @param node 给定的节点，为null时抛出 IllegalArgumentException
	 * @param attributeName 属性名，非null
	 * @param defaultValue 找不到属性名相应的属性值或属性值为空时，返回此默认值
	 * @return 属性值
	 */
	public static String getAttribute(Node node, String attributeName, String defaultValue) {
		if (node == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "node"));
		}
		String strAttr = null;
		NamedNodeMap mapAttr = node.getAttributes();
		if (mapAttr != null) {
			Node temp = mapAttr.getNamedItem(attributeName);
			if (temp != null) {
				strAttr = temp.getNodeValue();
			}
			// An attribute that is present but empty is treated the same as a missing one and
			// gives defaultValue.
			if (strAttr == null || strAttr.length() == 0) {
				strAttr = defaultValue;
			}
		} else {
			strAttr = defaultValue;
		}
		return strAttr;
	}

	/**
	 * 获取给定节点所包含的文本。
	 * @param node 节点 Node。
	 * @return 指定节点的文本字符串。不存在文本，返回 null。
	 */
	public static String getNodeText(Node node) {
		if (node == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "node"));
		}
		String text = null;
		if (node.hasChildNodes()) {
			NodeList nodeList = node.getChildNodes();
			for (int i = 0, length = nodeList.getLength(); i < length; i++) {
				Node temp = nodeList.item(i);
				short nodeType = temp.getNodeType();
				// Only the first text or CDATA child is returned. In "<a>x<![CDATA[y]]></a>" this
				// yields "x", and mixed content is not joined.
				if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
					text = temp.getNodeValue();
					break;
				}
			}
		}
		return text;
	}

	/**
	 * <p>
	 * 给定父节点和子节点名数组，确保这些节点在DOM中已经存在.
	 * <p>
	 * 如果父节点或子节点中的某些部分不存在，会插入相应节点到DOM中
	 * <li>例如，执行createNodes(doc, "first", "second")将新生成DOM:
	 * <li>&ltdoc><br>
	 * 	&lt first><br>
	 * 	&nbsp;&nbsp;&ltsecond/><br>
	 * 	&ltfirst/><br>
	 * &ltdoc/><br>
	 * <ul>
	 * 注意doc可能不是Node，如果是Document类型，则call Document's createElement而不是its own createElement方法
	 * @param node Document或Node类型，doc不能为null
	 * @param names 必须是要创建的节点名字的顺序数组，foldered 从root节点目录开始==>从child到subchild--->从subchild到subsubchild，...
	 */
	public static Node createNodes(Node node, String... names) {
		// 找node的owner document
		Document doc = (node instanceof Document) ? (Document) node : node.getOwnerDocument();
		for (int i = 0; i < names.length; i++) {
			// 给父节点查找子节点
			Node tmpNode = XMLTool.getChildNode(node, names[i]);
			// Existing children are reused, so calling this again with the same names adds
			// nothing. With no names, node itself is returned.
			if (tmpNode == null) { // 如果给定的节点没有子节点则创建一个
				tmpNode = doc.createElement(names[i]);
				node.appendChild(tmpNode);
			}
			node = tmpNode;
		}
		return node;
	}

	/**
	 * 获取给定名字的子节点
	 * @param parentNode 父节点
	 * @param names 节点名字的顺序数组，从root节点开始==>从child到subchild--->从subchild到subsubchild，...
	 * @return 相应节点或null（找不到）。
	 */
	public static Node getNode(Node parentNode, String... names) {
		Node child = parentNode;
		for (int i = 0; i < names.length; i++) {
			child = XMLTool.getChildNode(child, names[i]);
			// If any step is missing the result is null; with no names, parentNode itself is
			// returned.
			if (child == null) { // 不存在就跳出
				break;
			}
		}
		return child;
	}

	/**
	 * 获取根节点的子节点中的 Text 节点的值
	 * @param xmlDoc 根节点 childName 子节点名
	 * @return 子节点 childName 中的 Text 节点的值
	 */
	public static String getNodeText(String xmlDoc, String childName) {
		String result = null;
		if (xmlDoc != null) {
			try {
				// The shared factory is not namespace-aware, so names are matched against their
				// full prefixed form.
				DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
				StringReader reader = new StringReader(xmlDoc);
				Document doc = docBuilder.parse(new InputSource(reader));
				Element element = doc.getDocumentElement();
				Node node = XMLTool.getChildNode(element, childName);
				if (node != null) {
					result = XMLTool.getNodeText(node);
				}
			} catch (SAXException | ParserConfigurationException | IOException e) { // 文档拼写错误或者给定的 Document 为空
			}
		}
		return result;
	}

	/**
	 * 将DOM节点和子节点关系以xml格式返回
	 * @param node
	 * @return
	 */
	public static String toXML(Node node) {
		StringBuilder builder = new StringBuilder();
		String nodeStr = "";
		if (node.getNodeType() == Node.ELEMENT_NODE) {

			Element ele = (Element) node;
			String nodeName = ele.getTagName();//该元素的名字
			// Attribute values and text are escaped, so values containing '<', '&' or '"' still
			// produce well-formed output.
			builder.append("<");
			builder.append(nodeName);
			NamedNodeMap nodeMap = ele.getAttributes();//获取键值对（可为多个）
			if (null != nodeMap && nodeMap.getLength() > 0) {//处理元素属性
				int length = nodeMap.getLength();
				for (int i = 0; i < length; i++) {
					Attr attr = (Attr) nodeMap.item(i);
					builder.append(" ");
					builder.append(attr.getName() + "=\"");
					builder.append(escapeXml(attr.getValue()) + "\"");
				}
			}
			builder.append(">");
			if (ele.hasChildNodes()) {//该元素下还有子节点
				NodeList nodeList = ele.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node eleChild = nodeList.item(i);
					builder.append(toXML(eleChild));
				}
			}
			builder.append("</");
			builder.append(nodeName);
			builder.append(">");
			nodeStr = builder.toString();
		} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			nodeStr += escapeXml(node.getTextContent());
		} else if (node.getNodeType() == Node.DOCUMENT_NODE && node instanceof Document) {
			nodeStr = toXML(((Document) node).getDocumentElement());
		}
		return nodeStr;
	}

	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * 将 Document 的内容写入到文件 xmlFile 中
	 * @param doc : Document 类型的解析树
	 * @param xmlFile : 将要写入解析树的文件名(全路径名)
	 * @return true : 表示将 Document 的内容成功写入到文件 xmlFile 中 false : 表示将 Document 的内容写入到 xmlFile 文件中失败
	 */
	public static boolean save(Document doc, File xmlFile) {
		String strContent = XMLTransformUtils.toString(doc);
		FileOutputStream outs = null;
		try {
			// An existing file is overwritten. On failure false is returned and the file may be
			// left truncated.
			outs = new FileOutputStream(xmlFile);
			org.apache.commons.io.IOUtils.write(strContent, outs, UTF8_ENCODING);
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			IOUtils.closeQuietly(outs);
		}
	}

	/**
	 * 将给定 Document 以缩进形式写入指定路径的文件
	 * 
	 * @param doc
	 * @param xmlFile
	 * @return true 表示写入成功
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static boolean saveWithPrettyPrint(Document doc, File xmlFile) throws IOException, DocumentException {
		XMLWriter writer = null;
		FileWriterWithEncoding fw = null;

		try {
			String strContent = XMLTransformUtils.toString(doc);
			fw = new FileWriterWithEncoding(xmlFile, UTF8_ENCODING);
			OutputFormat formatOut = OutputFormat.createPrettyPrint();
			formatOut.setEncoding(UTF8_ENCODING);
			writer = new XMLWriter(fw, formatOut);

			// The string is parsed again with dom4j only so it can be reformatted with
			// indentation; malformed content raises DocumentException.
			org.dom4j.Document document = DocumentHelper.parseText(strContent);
			writer.write(document);
		} finally {
			// The XMLWriter is closed before the underlying writer so its buffered output is
			// flushed first.
			if (writer != null) {
				writer.close();
			}

			if (fw != null) {
				fw.close();
			}
		}
		return true;
	}
}
