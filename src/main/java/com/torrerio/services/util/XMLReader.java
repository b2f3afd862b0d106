/*
 * Fetches XML over HTTP with optional credentials and parses it into a DOM Document. Up to 100
 * parsed documents are kept in a static first-in-first-out cache keyed by URL.
 * getDocumentByPraseUrl checks the cache first, then downloads, parses with an entity resolver
 * that yields empty input, and stores the result. Because that method is synchronized, it
 * serializes all access to the shared queue through findCachedDocument and cacheDocument.
 * getBytesByURL fetches raw bytes without the cache. The node helpers read attribute and text
 * values, and the no-argument attribute reader builds on the named one.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析Url的XML成为org.w3c.dom.Document对象，以及提供一些对Node节点读取的方法
 */
public final class XMLReader {

    /**
     * Capacity of the queue, and the bound cacheDocument enforces before adding.
     */
    private static final int MAX_CACHE_SIZE = 100;
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger LOGGER = loggerFactory.getLocLogger(XMLReader.class);
    /**
     * Shared by all callers; read and written only from within the synchronized
     * getDocumentByPraseUrl.
     */
    private static Queue<FeatureTypeCache> documentCache = new ArrayBlockingQueue<FeatureTypeCache>(MAX_CACHE_SIZE);

    private XMLReader() {
    }

    /**
     * 返回 url 指向的 xml 文件生成的 org.w3c.dom.Document 对象
     * 
     * @param url
     * @param userName
     * @param password
     * @return
     * @throws HttpException
     * @throws IOException
     */
    public static synchronized Document getDocumentByPraseUrl(String url, String userName, String password)
            throws HttpException, IOException {
        // A hit returns the same Document instance given to earlier callers without a request. The
        // key ignores credentials, so a document fetched under one user name is returned for
        // another.
        Document doc = findCachedDocument(url);
        if (doc != null) {
            return doc;
        } else {
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpConnectionParams.setSocketBufferSize(params, 32 * 1024);
            // Connect and socket read timeouts are both 60 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 60000);
            HttpConnectionParams.setSoTimeout(params, 60000);

            DefaultHttpClient connection = new DefaultHttpClient(params);
            // Credentials are attached before the request so the client can answer an
            // authentication challenge.
            setCredentials2(connection, url, userName, password);
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = connection.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            InputStream in = null;
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                try {
                    in = response.getEntity().getContent();
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
                    // Every external DTD or entity is read as empty input instead of being loaded,
                    // so a DOCTYPE triggers no extra fetch.
                    builder.setEntityResolver(new NoOpEntityResovler());
                    doc = builder.parse(in);
                } catch (SAXException e) {
                    LOGGER.info(e.getMessage(), e.getCause());
                } catch (IOException e) {
                    LOGGER.info(e.getMessage(), e.getCause());
                } catch (ParserConfigurationException e) {
                    LOGGER.info(e.getMessage(), e.getCause());
                } finally {
                    // Only successful parses are cached, so a failed URL is requested again on the
                    // next call.
                    if (doc != null) {
                        cacheDocument(url.toString(), doc);
                    }
                    IOUtils.closeQuietly(in);
                }
            } else {
                // Any status other than 200 returns null without reading the body.
                httpget.abort();
            }
            // Each call creates its own client; shutting down its connection manager releases that
            // client's connections.
            connection.getConnectionManager().shutdown();
            return doc;
        }
    }

    /**
     * Linear scan comparing URLs ignoring case; the first match in insertion order wins.
     */
    private static Document findCachedDocument(String url) {
        Document document = null;
        for (FeatureTypeCache object : documentCache) {
            if (object.url.equalsIgnoreCase(url)) {
                document = object.document;
                break;
            }
        }
        return document;
    }

    private static void cacheDocument(String key, Document document) {
        // 缓存已满时移除最早的条目
        while (documentCache.size() >= MAX_CACHE_SIZE) {
            documentCache.poll();
        }
        FeatureTypeCache object = new FeatureTypeCache(key, document);
        documentCache.offer(object);
    }

    /**
     * 为 DefaultHttpClient 对象设置用户标识信息
     * 
     * @param task
     * @param url
     * @param userName
     * @param password
     */
    private static void setCredentials2(DefaultHttpClient task, String url, String userName, String password) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return;
        }
        String host = uri.getHost();
        // getPort is -1 when the URL has no explicit port.
        int port = uri.getPort();
        // Credentials are set only for a non-empty user name; the password may be null.
        if (userName != null && userName.length() > 0) {
            task.getCredentialsProvider().setCredentials(new AuthScope(host, port, AuthScope.ANY_REALM),
                    new UsernamePasswordCredentials(userName, password));
        }
    }

    /**
     * 返回URL的byte[]
     * 
     * @param url
     * @param userName
     * @param password
     * @return
     * @throws HttpException
     * @throws IOException
     */
    @Deprecated
    public static byte[] getBytesByURL(String url, String userName, String password) throws HttpException, IOException {
        // Uses a client with default parameters and no cache. The whole body is buffered in
        // memory, and any status other than 200 returns null.
        DefaultHttpClient task = new DefaultHttpClient();
        setCredentials2(task, url, userName, password);
        HttpGet httpget = new HttpGet(url);
        HttpResponse response = task.execute(httpget);
        StatusLine statusLine = response.getStatusLine();
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
            try {
                bos = new ByteArrayOutputStream();
                response.getEntity().writeTo(bos);
                bytes = bos.toByteArray();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        LOGGER.warn(e.getMessage(), e.getCause());
                    }
                }
            }
        }
        task.getConnectionManager().shutdown();
        return bytes;
    }

    /**
     * 获取 node 的一级子节点下，符合 xpath 条件的所有节点的值的集合
     * 
     * @param node
     *            根节点
     * @param xpath
     * @return
     * @throws XPathExpressionException
     */
    public static String[] getChildNodeValues(Node node, String xpath) throws XPathExpressionException {
        // Never returns null: a null node, a blank xpath, no matching nodes or no non-null text
        // all give an empty array.
        if (node == null || xpath == null || xpath.trim().length() == 0) {
            return new String[] {};
        }

        Node[] nodes = XMLTool.getChildNodes(node, xpath);
        if (nodes == null || nodes.length == 0) {
            return new String[] {};
        }
        String value = null;
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < nodes.length; i++) {
            // Nodes whose text is null are skipped, so the result can be shorter than the node
            // list.
            value = XMLTool.getNodeText(nodes[i]);
            if (value != null) {
                list.add(value);
            }
        }
        if (list.size() == 0) {
            return new String[] {};
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 将 node 节点 属性，根据<code>attributeNames</code> 提取出来
     * 
     * @param node
     * @param attributeNames
     * @return 返回属性结果Map，属性为空时返回null
     * @throws XPathExpressionException
     */
    public static Map<String, String> getNodeAttributes(Node node, String[] attributeNames)
            throws XPathExpressionException {

        // Returns null only for a null node or no names. Otherwise it returns a map, possibly
        // empty, holding only names whose value was non-null.
        if (node == null || attributeNames == null || attributeNames.length == 0) {
            return null;
        }
        String value;
        Map<String, String> attributeMap = new HashMap<String, String>();
        for (int i = 0; i < attributeNames.length; i++) {
            value = XMLTool.getAttribute(node, attributeNames[i]);
            if (value != null) {
                attributeMap.put(attributeNames[i], value);
            }
        }
        return attributeMap;
    }

    /**
     * 获取 node 节点 属性
     * 
     * @param node
     * @return String[2][ ]:
     *         第一个存储属性名称集合{attributeName1,attributeName2,...}；第二个存储属性值集合{attributeValue1,
     *         attributeValue2 , ...},其中位置一一对应，属性为空时返回 null
     * @throws XPathExpressionException
     */
    public static String[][] getNodeAttributes(Node node) throws XPathExpressionException {
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        NodeList list = null;
        if (node == null) {
            return null;
        } else {
            // @* selects every attribute node of node.
            list = (NodeList)xpath.evaluate("@*", node, XPathConstants.NODESET);
        }
        if (list.getLength() == 0) {
            return null;
        } else {
            // Names and values are parallel arrays. Each value is looked up by name through the
            // map overload, so a name with a null value leaves a null at the same index. For <a
            // x="1" y="2"/>, x pairs with 1 and y with 2.
            String[] tempAttribute = new String[list.getLength()];
            for (int i = 0; i < tempAttribute.length; i++) {
                tempAttribute[i] = list.item(i).getNodeName();
            }
            String[] values = new String[tempAttribute.length];
            Map<String, String> attributeMap = getNodeAttributes(node, tempAttribute);
            for (int i = 0; i < values.length; i++) {
                values[i] = attributeMap.get(tempAttribute[i]);
            }
            return new String[][] { tempAttribute, values };
        }
    }

    /**
     * 返回 node 节点的文本，如果以{@code<node><![CDATA[需要读取的文本]]></node>}形式存储的属性，将读取文本内容。
     * 
     * @param node
     *            需要读取属性的节点
     * @return textvalue 返回node文本值，为空返回null {@code <node></node>}返回""
     */
    public static String getNodeValue(Node node) {
        if (node == null) {
            return null;
        }
        String value = null;
        NodeList nodeList = node.getChildNodes();
        int count = nodeList.getLength();
        // Fast path for a node whose only child is one text node.
        if (count == 1 && nodeList.item(0).getNodeName().equals("#text")) { // 处理简单类型，返回节点文本
            value = nodeList.item(0).getNodeValue();
        } else if (count == 0) {
            value = "";
        } else {
            // 返回节点内包含的所有文本的连接字符串
            StringBuffer strbuf = new StringBuffer();
            // Comments are skipped, but any other child, such as an element, makes the whole
            // result null: <a>x<!--c-->y</a> gives "xy", while <a>x<b/></a> gives null.
            for (int i = 0; i < count; i++) {
                String name = nodeList.item(i).getNodeName();
                if (name.equals("#comment")) {
                    continue;
                } else if (name.equals("#text")) {
                    strbuf.append(nodeList.item(i).getNodeValue());
                } else {
                    return null;
                }
            }
            value = strbuf.toString();
        }
        return value;
    }

    /**
     * Pairs the cache key URL with its parsed Document; the queue holds these in insertion order.
     */
    private static class FeatureTypeCache {
        public String url;
        public Document document;

        public FeatureTypeCache(String url, Document document) {
            this.url = url;
            this.document = document;
        }
    }

    /**
     * Returning an empty InputSource instead of null keeps the parser from opening the system id
     * itself.
     */
    static class NoOpEntityResovler implements EntityResolver {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}
