/*
 * Static helpers for a web server process, all kept in one class. They cover deep comparison of
 * org.json values, URL encoding that keeps existing percent escapes, cached lookup of host name,
 * IP and port, home and config directory resolution, version-string comparison, a search for a
 * java executable, and lenient parsing. Shared state lives in static fields. The host name is
 * computed when the class loads, and the IP and network address are cached on first lookup. The
 * home and config paths are set by setters or by the init methods. Relative paths resolve against
 * the home only after initIserverHome or setIserverHome has run, so initConfigPath should follow
 * them.
 */
package com.torrerio.services.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 实用工具类。该类提供了一些用于处理字符串、数组过程中需要的一些公有方法。该类提供的方法均为公共的静态方法，其中包括：
 *
 * <br>1、获取配置文件路径
 * <br>2、判断字符串是否包含另一个字符串；
 * <br>3、将字符串解析为 double 或 int 类型的数字；
 * <br>4、用指定的字符将字符串分割，分割为两部分；
 *
 */
public final class Tool {
    /**
     * Query parameter name that setProxyRequestParameter appends, with the value "ip:port" from
     * getProxyNode.
     */
    public static final String CURRENT_PROXYNODE_ATTRIBUTE_NAME = "currentProxyNode";
    /** 未知的代理节点 */
    public static final String CURRENT_PROXYNODE_UNKNOWN = "unknown";
    public static final String CURRENT_PROXYNODE_ALL = "All";
    /**
     * The constants from here to TAG_PROPERTY_ISERVER_HOME are plain keys. Only ISERVER_SERVERNAME
     * (read as a system property by replaceIPPart) and the TAG_ENV and TAG_PROPERTY keys are read
     * in this class.
     */
    public static final String ISERVER_CONFIG = "com.torrerio.serverconfig";
    public static final String ISERVER_CONTEXTPATH = "iserver.contextpath";
    public static final String ISERVER_SERVERNAME = "iserver.servername";
    public static final String ISERVER_STARTUPTIME = "iserver.startuptime";
    public static final String REALSPACECACHEACCESSKEYKEYNAME = "realspaceCacheAccessKey";
    public static final String REALSPACECACHECANREUSEKEYNAME = "realspaceCacheCanReuse";
    public static final String REALSPACESECURITYENABLEDKEYNAME = "realspaceSecurityEnabled";
    public static final String SERVICE_NAME = "com.torrerio.server.host.webapp.request.servicename";
    /**
     * Environment-variable fallbacks that initConfigPath and initIserverHome check after the
     * system properties.
     */
    public static final String TAG_ENV_ISERVER_CONFIG = "iserver_config";
    public static final String TAG_ENV_ISERVER_HOME = "iserver_home";
    /**
     * System property read by initConfigPath, and also the servlet-context attribute key checked
     * by getConfigPath(ServletContext).
     */
    public static final String TAG_PROPERTY_ISERVER_CONFIG = "iserver.config";
    public static final String TAG_PROPERTY_ISERVER_HOME = "iserver.home";
    /** 是否需要重启 */
    public static volatile boolean restart = false;
    /**
     * Eight characters drawn from 36 lowercase letters and digits with RandomStringUtils' default
     * random source, so a new value is made each time the class is loaded; setServerSign replaces
     * it.
     */
    public static String serverSign = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");

    /**
     * Message bundle used for log text and for the IllegalArgumentException messages of the
     * version comparers.
     */
    private static ResourceManager resources = new ResourceManager("com.torrerio.services.commons");

    /**
     * Separate bundle that supplies only the error messages of replaceIPPart.
     */
    private static ResourceManager restResources = new ResourceManager("resource/rest");

    /**
     * Localized logger built from the resources bundle, so its messages are looked up by key.
     */
    private static LocLogger logger = com.torrerio.services.util.LogUtil.getLocLogger(Tool.class, resources);


    /**
     * Bare executable name joined to bin directories by findJava; isJavaInDirectory also accepts
     * names such as java.exe, so this works on Windows too.
     */
    private static final String javaCommand = "java";

    /**
     * Default tolerance for equal(double, double): values whose difference is below it count as
     * equal.
     */
    private static final double EPSILON = 1e-10;

    /**
     * Checked first as a system property and then as an environment variable by getLocalHostIP.
     */
    private static final String IP_PROPERTY_NAME = "iserver_ip";

    /**
     * Cache for getLocalNetAddress; it is filled only when a non-loopback IPv4 address is found,
     * otherwise the lookup runs again on the next call.
     */
    private static InetAddress localNetAddress = null;

    private static String localHostIp = null;

    /**
     * Resolved once during class initialization; getHostName only returns this value, while
     * doGetHostName computes a fresh one.
     */
    private static String hostName = doGetHostName();

    /**
     * Null until setIserverHome or initIserverHome runs; volatile so a value set at startup is
     * visible to other threads.
     */
    private static volatile String iserverHome;

    /**
     * 配置文件所在目录
     */

    private static volatile String configPath;

    /**
     * Null until setLocalPort receives a non-blank value; getLocalPort substitutes 8090 while it
     * is blank.
     */
    private static String localPort = null;

    /**
     * Private constructor: every member is static, so no instance is ever needed.
     */
    private Tool() {
    }

    /**
     * <p>
     * 判断字符串是否包含另一个字符串。
     * </p>
     *
     * @param strs 字符串数组
     * @param str 要查找的字符串
     * @return 如果字符串包含另一个字符串则返回 true，否则返回 false
     */
    public static boolean abstractContains(String strs, String str) {
        // StringUtils.split drops empty tokens and does not trim, so "a,,b" yields [a, b] and "a,
        // b" holds " b" but not "b". A null strs makes split return null, which Arrays.asList
        // rejects with a NullPointerException.
        return Arrays.asList(StringUtils.split(strs, ',')).contains(str);
    }

    /**
     * Appends one "Caused by:" block per exception down the cause chain: class name, then ":" and
     * the message if there is one, then the stack frames. Identity hash codes already seen in
     * stack stop the recursion when a cause refers back to an earlier exception.
     */
    private static void appendCauseChain(StringBuilder buf, List<Integer> stack, Throwable ex) {
        if (stack.contains(System.identityHashCode(ex))) {
            return;
        }
        // Recorded before recursing, so a chain A -> B -> A prints A's cause B once and then
        // stops.
        stack.add(System.identityHashCode(ex));
        buf.append("\nCaused by:");
        buf.append(ex.getClass().getName());
        if (ex.getMessage() != null) {
            buf.append(":");
            buf.append(ex.getMessage());
            buf.append("\n");
        } else {
            buf.append("\n");
        }
        printStackTraceInfo(ex.getStackTrace(), buf);
        if (ex.getCause() != null) {
            appendCauseChain(buf, stack, ex.getCause());
        }
    }

    /**
     * 计算序列化后对象的数字签名
     *
     * @param o
     * @return
     */
    public static String computeObjectDigest(Serializable o) throws NotSerializableException {
        // A null object gets the literal text "null" instead of a digest, so callers can still use
        // the result as a key.
        if (o == null) {
            return "null";
        }
        // 2048 is only the initial capacity; the stream grows as the object graph is written.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(o);
        } catch (IOException e) {
            // NotSerializableException passes through unchanged to match the declared signature;
            // any other I/O failure becomes an unchecked IllegalStateException.
            if (e instanceof NotSerializableException) {
                throw (NotSerializableException) e;
            }
            throw new IllegalStateException("IOExpeption ," + e.getMessage());
        }

        // The digest covers the serialized bytes, so two objects get the same 32-character hex
        // string only when they serialize to identical bytes.
        return md5Hex(bos.toByteArray());
    }

    /**
     * org.json's get throws JSONException for a missing key, so success means the key is present.
     * A stored JSON null is the JSONObject.NULL sentinel, which get returns normally.
     */
    private static boolean hasKey(String key, JSONObject jo){
        try {
            jo.get(key);
            return true;
        } catch(JSONException e){
            return false;
        }
    }

    /**
     * 判断从属关系是否正确(key-value,deep)。若test是toCompare的子集，返回true
     *
     * @param toCompare
     * @param test
     * @return
     */
    public static boolean contains(JSONObject toCompare, JSONObject test){
        // Subset test: every key of test must exist in toCompare with a value equal under
        // isEqualJsonValue, while extra keys in toCompare are allowed. With toCompare {a:1,b:2},
        // test {a:1} gives true and test {a:1,c:3} gives false at c. An empty test gives true, two
        // nulls give true, and one null gives false.
        boolean isCotains = true;
        if(null != toCompare && null != test){
            Iterator<?> iterator = test.keys();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                if (hasKey(key, toCompare)){
                     try {
                        Object o1 = toCompare.get(key);
                        Object o2 = test.get(key);
                        // Nested values must be fully equal here, not merely contained, because
                        // isEqualJsonValue calls the equals overloads.
                        if (!isEqualJsonValue(o1, o2)){
                            isCotains = false;
                            break;
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    isCotains = false;
                    break;
                }
            }
            return isCotains;
        }else{
            return null == toCompare && null == test;
        }
    }

    /**
     * 判断从属关系。若toCompare数组顺序遍历中含有test数组的所有元素，返回true
     *  @param toCompare
     * @param test
     * @return
     */
    public static boolean contains(JSONArray toCompare, JSONArray test)  {
        // Each element of test must match at least one element of toCompare at any position. One
        // toCompare element may satisfy several test elements, so [1,2,3] contains [3,1] and also
        // [1,1]. A longer test is rejected first, so [1,1,1,1] against [1,2,3] is false even
        // though every element would match.
        boolean isContains = true;
        if (null != toCompare && null != test) {
            int toCompareLength = toCompare.length();
            int testLength = test.length();
            if (toCompareLength < testLength) {
                return false;
            }
            for (int i = 0; i < testLength; i++) {
                boolean hasSubObj = false;
                try {
                    Object elementToFind = test.get(i);
                    for (int j = 0; j < toCompareLength; j++) {
                        Object compareElement = toCompare.get(j);
                        if ((elementToFind instanceof JSONArray) &&
                                (compareElement instanceof JSONArray)) {
                            // Nested arrays match by containment rather than equality, so
                            // [[1,2],3] contains [[1]].
                            hasSubObj = Tool.contains((JSONArray) compareElement, (JSONArray) elementToFind);
                            if (hasSubObj) {
                                break;
                            }
                        } else if ((elementToFind instanceof JSONObject) &&
                                (compareElement instanceof JSONObject)) {
                            hasSubObj = Tool.contains((JSONObject) compareElement, (JSONObject) elementToFind);
                            if (hasSubObj) {
                                break;
                            }
                        } else if (Tool.isEqualJsonValue(elementToFind, compareElement)) {
                            hasSubObj = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A read failure on either array counts as no match for this element, which
                    // makes the whole result false.
                    hasSubObj = false;
                }
                if (!hasSubObj) {
                    isContains = false;
                    break;
                }
            }
            return isContains;
        } else {
            return null == toCompare && null == test;
        }
    }

    /**
     * 删除给定目录
     *
     * @param dir 给定的要删除的目录
     * @return 删除成功返回 true，否则返回 false
     */
    public static boolean deleteDir(File dir) {
        // Depth-first delete that keeps going after failures and returns the AND of every delete,
        // so one stuck file makes the result false while its siblings are still removed. A null or
        // nonexistent dir returns true. isDirectory follows symbolic links, so a link to a
        // directory has its target's contents deleted.
        boolean result = true;
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        result &= deleteDir(files[i]);
                    } else if (files[i].isFile()) {
                        result &= files[i].delete();
                    } else {
                        // Entries that are neither a file nor a directory are left in place and
                        // counted as failures; the directory then cannot be emptied.
                        result = false;
                    }
                }
            }
            // Deleted last because File.delete removes a directory only when it is already empty.
            result &= dir.delete();
        }
        return result;
    }

    /**
     * Encodes one path segment or query part one character at a time. Unreserved characters pass
     * through, a valid "%XX" escape is copied as is, and every other character is UTF-8
     * percent-encoded on its own. For example, "a b%20c" becomes "a+b%20c", since URLEncoder
     * writes a space as "+", and "50%" becomes "50%25".
     */
    private static Object encodeUrlKeepingEscapes(String value) {
        StringBuilder encodedValue = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (isUrlSafeChar(c)) {
                encodedValue.append(c);
            } else if (c == '%') {
                String escape;
                // Takes up to three characters starting at '%'; near the end of the string fewer
                // remain, and isPercentEscape rejects those by length, so the '%' is encoded as
                // %25.
                if (i + 3 <= value.length()) {
                    escape = value.substring(i, i + 3);
                } else {
                    escape = value.substring(i, value.length());
                }

                if (isPercentEscape(escape)) {
                    encodedValue.append(escape);
                    // Advances past the two characters after '%'; the loop's own increment then
                    // moves beyond the escape.
                    i += 2;
                } else {
                    encodedValue.append(encodeUrlChar(c));
                }
            } else {
                encodedValue.append(encodeUrlChar(c));
            }
        }
        return encodedValue.toString();
    }

    /**
     * Every Java platform must support UTF-8, so the fallback to the raw character is not expected
     * to run.
     */
    private static String encodeUrlChar(char value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Splits only at the first '=', so a later '=' in the value is encoded: "q=a=b" becomes
     * "q=a%3Db". A parameter without '=' is encoded whole.
     */
    private static void appendEncodedParam(StringBuilder result, String parameter) {
        int equalsIndex = parameter.indexOf('=');
        if (equalsIndex == -1) {
            result.append(encodeUrlKeepingEscapes(parameter));
        } else {
            String key = parameter.substring(0, equalsIndex);
            String value = parameter.substring(equalsIndex + 1);
            result.append(encodeUrlKeepingEscapes(key));
            result.append('=');
            result.append(encodeUrlKeepingEscapes(value));
        }
    }

    /**
     * <p>
     * 将给定 URL 中的除保留字符之外的字符以 UTF-8 编码。
     * </p>
     *
     * @param url 给定的 URL
     * @return 转换编码后的 URL
     */
    public static String encodeURLWithUTF8(String url) {
        // 查询参数开始的位置
        int queryStart = url.indexOf('?');
        String file = url; // 文件路径和名
        String query = null; // 查询参数
        // Splits at the first '?' only; any later '?' belongs to the query and is encoded as %3F.
        if (queryStart != -1) {
            file = url.substring(0, queryStart);
            query = url.substring(queryStart + 1);
        }
        StringBuilder encodedUrl = new StringBuilder();

        // 主机和端口开始的位置
        int startIndex;
        if (file.startsWith("http://")) {
            startIndex = "http://".length();
        } else if (file.startsWith("https://")) {
            startIndex = "https://".length();
        } else {
            startIndex = 0;
        }
        // Everything before the first path slash (scheme, host and port) is copied without
        // encoding.
        int pathIndex = file.indexOf('/', startIndex);
        String path = null;
        if (pathIndex != -1) {
            encodedUrl.append(file.substring(0, pathIndex));
            path = file.substring(pathIndex + 1);
        } else {
            encodedUrl.append(file);
        }

        if (path != null) {
            // 对路径和参数都进行编码
            encodedUrl.append('/');
            String[] paths = path.split("/");
            if (paths != null && paths.length > 0) {
                encodedUrl.append(encodeUrlKeepingEscapes(paths[0]));
                for (int i = 1; i < paths.length; i++) {
                    encodedUrl.append('/');
                    encodedUrl.append(encodeUrlKeepingEscapes(paths[i]));
                }
            }
            if (path.endsWith("/")) {
                encodedUrl.append('/');
            }
        }

        if (query != null) {
            // 对参数进行编码
            encodedUrl.append('?');
            // Same scheme as the path: split on '&', encode each parameter, and restore a trailing
            // '&' that split would drop.
            String[] parameters = query.split("&");
            if (parameters != null && parameters.length > 0) {
                appendEncodedParam(encodedUrl, parameters[0]);
                for (int i = 1; i < parameters.length; i++) {
                    encodedUrl.append('&');
                    appendEncodedParam(encodedUrl, parameters[i]);
                }
            }
            if (query.endsWith("&")) {
                encodedUrl.append('&');
            }
        }
        return encodedUrl.toString();
    }

    /**
     * <p>
     * 判断字符串是否完全相等。
     * </p>
     *
     * @param frontStr 字符串一
     * @param behindStr 字符串二
     * @return 如果字符串相同则返回 true，否则返回 false
     * @see String#equals(Object)
     * @deprecated 使用 StringUtils 的 equals
     */
    @Deprecated
    public static boolean equal(String frontStr, String behindStr) {
        // Null-safe: two nulls compare equal and a single null compares unequal.
        return StringUtils.equals(frontStr, behindStr);
    }

    /**
     * <p>
     * 判断两个 double 值的大小是否近似相等。
     * </p>
     *
     * @param value1 第一个要比较的 double 值
     * @param value2 第二个要比较的 double 值
     * @return 如果 double 值近似相等则返回 true，否则 false
     * @see Double
     */
    public static boolean equal(double value1, double value2) {
        return equal(value1, value2, EPSILON);
    }

    /**
     * <p>
     * 判断两个 double 值的大小是否近似相等。
     * </p>
     *
     * @param value1 第一个要比较的 double 值
     * @param value2 第二个要比较的 double 值
     * @param epsilon 判定 double 类型数值的最大精度有效值（小于该值为 0）
     * @return 如果 double 值近似相等则返回 true，否则返回 false
     * @see Double
     */
    public static boolean equal(double value1, double value2, double epsilon) {
        // Strict comparison with the tolerance: equal(0.1 + 0.2, 0.3) is true because the
        // difference is about 5.6e-17. NaN makes the difference NaN, so NaN never equals anything,
        // itself included.
        return Math.abs(value1 - value2) < epsilon;
    }

    /**
     * Leaf comparison shared by the equals and contains overloads. Both values must have exactly
     * the same runtime class, so Integer 1 and Long 1 differ. JSONArray and JSONObject recurse
     * into the deep equals overloads, other values use their own equals, and two nulls count as
     * equal.
     */
    private static boolean isEqualJsonValue(Object object1, Object object2){
        boolean isEqualJsonValue = false;
        if (null != object1 && null != object2){
            Class<?> clazz1 = object1.getClass();
            if (clazz1.equals(object2.getClass())){
                if (clazz1.equals(JSONArray.class)) {
                    isEqualJsonValue = Tool.equals((JSONArray) object1, (JSONArray) object2);
                } else if (clazz1.equals(JSONObject.class)){
                     return Tool.equals((JSONObject) object1, (JSONObject) object2);
                } else{
                    isEqualJsonValue = object1.equals(object2);
                }
            }
        }
        else {
            isEqualJsonValue = null == object1 && null == object2;
        }
        return isEqualJsonValue;
    }
    /**
     * 两个JSONArray数组的每个元素（key-value,deep）完全相等，返回true.
     *
     * @param object1
     * @param object2
     * @return
     */
    public static boolean equals(JSONArray object1, JSONArray object2){
        // Arrays are equal when they have the same length and each position holds equal values
        // under isEqualJsonValue, so order matters: [1,2] differs from [2,1]. An element that
        // cannot be read is skipped rather than counted as a difference.
        boolean isEquals = true;
        if (null != object1 && null != object2){
            int length1 = object1.length();
            int length2 = object2.length();
            if (length1 != length2){
                return false;
            }
            for(int i=0 ; i < length1 ; i++){
                try{
                    Object o1 = object1.get(i);
                    Object o2 = object2.get(i);
                    if (!isEqualJsonValue(o1, o2) ){
                        isEquals = false;
                        break;
                    }
                }catch (JSONException e){
                }
            }
        }
        else {
             isEquals = null == object1 && null == object2;
        }
        return isEquals;
    }

    /**
     * 两个JSONObject的每组key-value关系完全相等，返回true.
     *
     * @param object1
     * @param object2
     * @return
     */
    public static boolean equals(JSONObject object1, JSONObject object2){
        // Checks that every key of object1 exists in object2 with an equal value, then compares
        // key counts so object2 cannot hold extras. With {a:1} against {a:1,b:2} the key loop
        // passes, but the lengths 1 and 2 differ, so the result is false.
        boolean isEquals = true;
        if (null != object1 && null != object2){
            Iterator<?> iterator= object1.keys();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                if (hasKey(key, object2)){
                    try {
                        Object o1 = object1.get(key);
                        Object o2 = object2.get(key);
                        if (!isEqualJsonValue(o1, o2)){
                            isEquals = false;
                            break;
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    isEquals = false;
                    break;
                }
            }
            isEquals = isEquals && object1.length() == object2.length();
        }else {
            isEquals = null == object1 && null == object2;
        }
        return isEquals;
    }
    /**
     * 获取实现接口或者实现类的注解信息
     *
     * @param <T>
     * @param clz
     * @param annotationClass
     * @return
     */
    public static <T extends Annotation> T getAnnotation(Class<?> clz, Class<T> annotationClass) {
        // Search order: the class itself, then its directly implemented interfaces only (not their
        // super-interfaces), then the superclass, recursively with the same order. The search
        // stops before Object, and an interface argument has a null superclass, so its own
        // super-interfaces are not climbed. Class.getAnnotation already returns @Inherited
        // annotations from superclasses.
        T annotation = clz.getAnnotation(annotationClass);
        if (annotation == null) {
            // 获取父接口或者父类的Annotation
            Class<?>[] interfaces = clz.getInterfaces();
            for (Class<?> intr : interfaces) {
                annotation = intr.getAnnotation(annotationClass);
                if (annotation != null) {
                    break;
                }
            }
        }
        if (annotation == null) {
            Class<?> superClz = clz.getSuperclass();
            if (superClz != null && !Object.class.getName().equals(superClz.getName())) {
                annotation = getAnnotation(superClz, annotationClass);
            }
        }
        return annotation;
    }

    /**
     * 获取应用程序路径，如果 path 是绝对路径，直接返回 path，返回规格化的路径
     * 如果 path 为相对路径，则返回 [iserver_home]/path
     *
     * @param path
     * @return
     */
    public static String getApplicationPath(String path) {
        // Null or "" is returned unchanged, and an absolute path is returned exactly as passed.
        // Only a relative path is joined to the home and canonicalized: with home "/opt/srv",
        // "../conf" becomes "/opt/conf". If the home is still null, File(null, path) resolves
        // against the working directory. If canonicalization fails, the absolute path without
        // normalization is used.
        if (path != null && !"".equals(path)) {
            File file = new File(path);
            if (!file.isAbsolute()) {
                String home = getIserverHome();
                file = new File(home, path);
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    path = file.getAbsolutePath();
                }
            }
        }
        return path;
    }

    /**
     * Uses the calling thread's context loader, so listResource sees resources visible to that
     * loader (for example a web application's) and not only to the loader of this class.
     */
    private static ClassLoader contextClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * <p>
     * 获取配置文件所在目录路径。
     * </p>
     *
     * @return 配置文件所在目录路径
     */
    public static String getConfigPath() {
        // Null until setConfigPath or initConfigPath has run.
        return configPath;
    }

    /**
     * 设置配置文件所在目录路径
     *
     * @param path 路径
     */
    public static void setConfigPath(String path) {
        // Null is stored as null and a whitespace-only path becomes ""; any other value is stored
        // untrimmed.
        if (path == null) {
            configPath = null;
            return;
        }
        configPath = StringUtils.defaultIfBlank(path, "");
    }

    /**
     * 获取应用程序上下文相应的配置文件所在目录路径。
     * @param servletContext 应用程序上下文，若为 null，则取静态变量中的值
     * @return 应用程序上下文相应的配置文件所在目录路径
     */
    public static String getConfigPath(ServletContext servletContext) {
        // A String attribute stored in the servlet context under TAG_PROPERTY_ISERVER_CONFIG
        // overrides the static path; a missing or non-String attribute falls back to it.
        if (servletContext == null) {
            return getConfigPath();
        }
        Object attribute = servletContext.getAttribute(TAG_PROPERTY_ISERVER_CONFIG);
        if (attribute instanceof String) {
            return (String) attribute;
        }
        return getConfigPath();
    }

    /**
     * <p>
     * 获取给定 URL 中指定文件。
     * </p>
     *
     * @param path 给定URL
     * @return 搜索的结果文件
     */
    public static File getEncodedFile(String path) {
        // Splits the path at its last '/', lists that directory, and returns the first entry whose
        // name, converted to GBK bytes and decoded as UTF-8, equals the final segment. Returns
        // null when there is no '/', when the directory cannot be listed, or when nothing matches.
        // Backslashes are not treated as separators.
        int separatorIndex = path.lastIndexOf('/');
        if (separatorIndex == -1) {
            return null;
        }

        String directoryPath = path.substring(0, separatorIndex);
        String targetPath = path.substring(separatorIndex + 1);
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }

        for (File file : files) {
            if (file == null) {
                continue;
            }
            try {
                if (new String(file.getName().getBytes("GBK"), "UTF8").equals(targetPath)) {
                    return file;
                }
            } catch (UnsupportedEncodingException ex) {
                // GBK is not a required charset, so a JVM that lacks it turns the lookup into an
                // IllegalArgumentException.
                throw new IllegalArgumentException(ex.getMessage(), ex);
            }
        }
        return null;
    }

    /**
     * 获取异常信息，以 String 格式返回，如果有 cause，递归获取
     *
     * @param preMessage 异常信息前缀，将于 ": " 拼接
     * @param ex 异常对象
     * @return
     */
    public static String getExceptionMsg(String preMessage, Throwable ex) {
        // Produces preMessage, ":", the message, then each stack frame on its own line, followed
        // by the cause chain. With preMessage "load" and message "boom" the text begins
        // "load:boom". The top exception's identity hash is seeded first, so a cause pointing back
        // to it is not printed again.
        StringBuilder msg = new StringBuilder();
        printStackTraceInfo(ex.getStackTrace(), msg);
        if (ex.getCause() != null) {
            List<Integer> causes = new ArrayList<Integer>();
            causes.add(System.identityHashCode(ex));
            appendCauseChain(msg, causes, ex.getCause());
        }
        return preMessage + ":" + ex.getMessage() + msg;
    }

    /**
     * 将堆栈信息逐行追加到给定的 StringBuilder 中
     *
     * @param trace 堆栈信息
     * @param buffer 追加的目标
     */
    public static void printStackTraceInfo(StackTraceElement[] trace, StringBuilder buffer) {
        // A null or empty trace adds nothing. Each frame is preceded, not followed, by the
        // platform line separator, so the output has no trailing newline.
        if (ArrayUtils.isEmpty(trace)) {
            return;
        }
        for (StackTraceElement stackTraceElement : trace) {
            buffer.append(SystemUtils.LINE_SEPARATOR).append(stackTraceElement.toString());
        }
    }

    /**
     * 获取 Tomcat 所在主机名
     *
     * @return 返回当前主机名
     */
    public static String getHostName() {
        // Returns the value resolved during class initialization; it is never refreshed.
        return hostName;
    }

    /**
     * Recomputes the name on every call; a RuntimeException from the lookup is handled like an
     * unknown host.
     */
    public static String doGetHostName() {
        String hostName;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            hostName = fallbackHostName();
        } catch (RuntimeException e) {
            hostName = fallbackHostName();
        }
        return hostName;
    }

    private static String fallbackHostName() {
        // COMPUTERNAME is normally set only on Windows. Without it the name becomes "UnknownHost"
        // plus the identity hash of System.class, a value that can change between JVM runs.
        String envHost = System.getenv("COMPUTERNAME");

        return StringUtils.isEmpty(envHost) ? "UnknownHost" + System.identityHashCode(System.class) : envHost;
    }

    /**
     * <p>
     * 获取 iServer 的 HOME 路径。
     * </p>
     *
     * @return 返回 iServer 的 HOME 路径
     */
    public static String getIserverHome() {
        // Null until setIserverHome or initIserverHome has run; getApplicationPath, getOutputPath
        // and initConfigPath read it.
        return iserverHome;
    }

    /**
     * 设置 iServer 的 HOME 路径
     *
     * @param path iServer 的 HOME 路径
     */
    public static void setIserverHome(String path) {
        // Same normalization as setConfigPath: null stays null, whitespace-only becomes "",
        // anything else is kept as is.
        if (path == null) {
            iserverHome = null;
            return;
        }
        iserverHome = StringUtils.defaultIfBlank(path, "");
    }

    /**
     * 实现获取本机IP的可配置化
     * 首先判断是否配置了Java参数，若无，则判断是否配置了环境变量
     * 当配置的值为本机IP时，采用该值
     * 对于多网卡多IP的情况，优先采用配置的IP
     *
     * 否则，采用第一个非回环的 IPv4 地址
     *
     * @return
     */
    public static String getLocalHostIP() {
        String ip = "127.0.0.1";
        if (localHostIp != null) {
            return localHostIp;
        }
        String configuredIP = System.getProperty(IP_PROPERTY_NAME, null);
        if (configuredIP == null) {
            configuredIP = System.getenv(IP_PROPERTY_NAME);
        }
        // isLocalAddress compares text exactly with each interface's getHostAddress form, so the
        // configured value must be written the same way.
        if (configuredIP != null && isLocalAddress(configuredIP)) {
            localHostIp = configuredIP;
            return localHostIp;
        }
        // This local variable shadows the static field; getLocalNetAddress fills its own cache.
        InetAddress localNetAddress = getLocalNetAddress();
        String address = null;
        if (localNetAddress != null) {
            address = localNetAddress.getHostAddress();
        } else {
            // Reached only when getLocalNetAddress returned null, which happens when getLocalHost
            // failed and no interface matched; the lookup is simply tried once more.
            try {
                address = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
            }
        }
        if (!StringUtils.isBlank(address)) {
            ip = address;
        }

        localHostIp = ip;
        return localHostIp;
    }

    /**
     * <p>
     * 获取本地 IP 地址。
     * </p>
     * <br>【注意】如果有多个网卡时，返回第一个非回环的 IPv4 地址；若没有，返回 InetAddress.getLocalHost() 的结果
     *
     * @return 返回本地的 IP 地址
     */
    public static InetAddress getLocalNetAddress() {
        if (localNetAddress != null) {
            return localNetAddress;
        }
        InetAddress ipAddr = null;
        try {
            // 首先获取本地 IP 地址
            ipAddr = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            logger.warn(resources.getMessage("Tool.getLocalHost.UnknownHostException"), e);
        }

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses(); enAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enAddress.nextElement();
                    String hostAddress = inetAddress.getHostAddress();
                    // 不支持 ipv6 地址
                    if (!hostAddress.startsWith("127") && hostAddress.indexOf(':') == -1) {
                        // 不使用 loopback 地址（127,x.x.x）
                        localNetAddress = inetAddress;
                        return inetAddress;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while enumerating interfaces falls back to the getLocalHost result.
            return ipAddr;
        }
        return ipAddr;
    }

    /**
     * <p>
     * 获取host ip和port组合字符串，用“：”分隔。
     * </p>
     *
     * @return 返回当前主机的 IP 地址和端口
     */
    public static String getProxyNode() {
        return Tool.getLocalHostIP() + ":" + Tool.getLocalPort();
    }

    /**
     * <p>
     * 设置 server 的端口（集群部署模式用，默认端口 8090）。
     * </p>
     *
     * @param port 设置本地的端口
     */
    public static void setLocalPort(String port) {
        // Blank input is ignored and the previous port is kept; the value is not checked to be
        // numeric.
        if (StringUtils.isNotBlank(port)) {
            localPort = port;
        }
    }

    /**
     * <p>
     * 获取 server 的端口（集群部署模式用，默认端口 8090）。
     * </p>
     *
     * @return 返回 server 的端口
     * @see Tool#setLocalPort(String)
     */
    public static String getLocalPort() {
        // Blank or unset ports fall back to "8090".
        String port = "8090";
        if (StringUtils.isBlank(localPort)) {
            return port;
        }
        return localPort;
    }

    /**
     * 设置代理合并各节点结果请求参数。
     *
     * @param resourceURL
     * @return 设置成功的 URL
     */
    public static String setProxyRequestParameter(String resourceURL) {
        // Null or blank URLs are returned unchanged, without the parameter.
        if (StringUtils.isBlank(resourceURL)) {
            return resourceURL;
        }
        // Any URL containing '&' gets only a trailing '&'; otherwise "?" or "&" is added as
        // needed, so "a?x=1" becomes "a?x=1&currentProxyNode=ip:port".
        if (resourceURL.contains("&")) {
            if (!resourceURL.endsWith("&")) {
                resourceURL += "&";
            }
        } else {
            if (!resourceURL.contains("?")) {
                resourceURL += "?";
            } else if (!resourceURL.endsWith("?")) {
                resourceURL += "&";
            }
        }

        // The node value is appended without URL encoding, and an existing currentProxyNode
        // parameter is not checked, so calling this twice adds the parameter twice.
        resourceURL += CURRENT_PROXYNODE_ATTRIBUTE_NAME + "=" + Tool.getProxyNode();
        return resourceURL;
    }

    /**
     * 获取 iServer 输出路径，如果 path 是绝对路径，直接返回 path，返回规格化的路径
     * 否则返回 ${iserver_home}/path
     *
     * @param outputPath
     * @return
     */
    public static String getOutputPath(String outputPath) {
        // Same resolution as getApplicationPath: null, "" and absolute paths are returned
        // unchanged, and relative ones are resolved under the home and canonicalized.
        if (outputPath != null && !"".equals(outputPath)) {
            File file = new File(outputPath);
            if (!file.isAbsolute()) {
                String home = getIserverHome();
                file = new File(home, outputPath);
                try {
                    outputPath = file.getCanonicalPath();
                } catch (IOException e) {
                    outputPath = file.getAbsolutePath();
                }
            }
        }
        return outputPath;
    }

    /**
     * 获取一个伪随机 long 型值
     *
     * @return 一个伪随机 long 型值
     *  @see java.util.Random
     */
    public static long getRandom() {
        // Reseeds a fresh Random with one of its own outputs before drawing; the result is still a
        // java.util.Random value, not one from SecureRandom.
        Random random = new Random();

        random.setSeed(random.nextLong());

        return random.nextLong();
    }

    /**
     * <p>从给定的目录获取与应用服务相应的真实的文件名。</p>
     *
     * <p>如果由 web 容器启动，该方法与 context.getRealPath 一致；如果
     * context.getRealPath 返回 null，则尝试通过 context.getResource 获取
     * 该路径下的真实文件路径，如果还是没有，只能返回 null。</p>
     *
     * @param appContext 应用上下文
     * @param rootPath 给定的目录路径
     *
     */
    public static String getRealPathFromServletContext(ServletContext appContext, String rootPath) {
        // realPath starts as rootPath but takes the getRealPath result in the else branch, even
        // when that result is null. getResource is consulted only when getRealPath returns null.
        // If getResource throws MalformedURLException (an IOException), for example for a path
        // that does not start with "/", the error is logged and rootPath is returned.
        String realPath = rootPath;

        try {
            String contextRealPath = appContext.getRealPath(rootPath);
            if (contextRealPath == null && appContext.getResource(rootPath) != null) {
                // URL.getPath keeps percent escapes, so a directory with a space arrives as "%20"
                // in the canonical path.
                realPath = new File(appContext.getResource(rootPath).getPath()).getCanonicalPath();
            } else {
                realPath = contextRealPath;
            }
        } catch (IOException e) {
            String errorInfo = resources.getMessage("Tool.getRealPathFromServletContext.exception", rootPath);
            String msg = getExceptionMsg(errorInfo, e);
            logger.error(msg);
        }
        return realPath;
    }

    /**
     * 解析格式为"A:B"的字符串，并返回历史分辨率的默认dpi值
     *
     * @param before 给定的字符串值，为 16 进制格式
     * @param separator
     * @return 拆分成以数组返回
     * @deprecated 已废弃
     */
    @Deprecated
    public static int[] getSplittedHexIntValue(String before, char separator) {
        // The separator is used as a regular expression by String.split, so '.' or '|' would not
        // split literally. Only the first two parts are parsed as hexadecimal: "1A:FF" gives [26,
        // 255]. Non-hex parts throw NumberFormatException, and empty or single-part input returns
        // an empty array.
        if (before == null || before.length() == 0) {
            return new int[0];
        }

        int[] split = new int[2];

        String[] parts = before.split(String.valueOf(separator));

        if (parts == null || parts.length < 2) {
            return new int[0];
        }
        // 16进制数转成整型，这里对于输入的情况暂时不考虑
        split[0] = Integer.parseInt(parts[0], 16);
        split[1] = Integer.parseInt(parts[1], 16);

        return split;
    }

    /**
     * <p>
     * 截取、解析特殊格式为”A:B“字符串,并获取历史分辨率的默认 dpi 值。
     * </p>
     *
     * @param before 要解析的字符串
     * @param ch 分隔符
     * @return 返回分辨率的默认 dpi 值
     * @deprecated 已废弃
     */
    @Deprecated
    public static int[] getSplittedIntValue(String before, char ch) {
        // Like getSplittedHexIntValue, but decimal through Tool.parseInt, so an unparsable part
        // becomes -1 instead of throwing: "96:abc" gives [96, -1].
        if (before == null || before.length() == 0) {
            return new int[0];
        }

        int[] split = new int[2];
        String[] parts = before.split(String.valueOf(ch));

        if (parts == null || parts.length < 2) {
            return new int[0];
        }

        split[0] = parseInt(parts[0]);
        split[1] = parseInt(parts[1]);

        return split;
    }

    /**
     * 返回环境变量中的动态库路径（Path、LIBPATH 或 LD_LIBRARY_PATH）
     *
     * @return
     */
    private static String[] getLibraryPathEntries() {
        // On Windows System.getenv treats names case-insensitively, so "Path" also finds "PATH".
        String separator = ";";
        String libraryPath = System.getenv("Path");
        // Windows reads Path with ';' as the separator; AIX reads LIBPATH and other systems read
        // LD_LIBRARY_PATH with ':'. If the variable is unset, no entries are returned.
        String osName = ((String) System.getProperties().get("os.name")).toLowerCase();

        if (!osName.contains("windows")) {
            libraryPath = osName.contains("aix") ? System.getenv("LIBPATH") : System.getenv("LD_LIBRARY_PATH");
            separator = ":";
        }
        if (libraryPath == null) {
            return new String[0];
        }
        // Empty entries such as those from ";;" stay as "" and are then checked against the
        // filesystem root by the callers.
        return libraryPath.split(separator);
    }

    /**
     * 获取共享动态库目录，即 UGO 系统库路径 (用于操作系统动态库搜索的路径)
     *
     * @return 共享的动态库路径
     */
    public static String getSystemUGOPath() {
        String version = "";

        // Checks each library-path entry in order for the data jar file; entries are used exactly
        // as written in the variable.
        String[] pathEntries = getLibraryPathEntries();
        for (String pathEntry : pathEntries) {
            // The first entry that contains com.torrerio.data.jar wins; "" means no entry has it.
            String file = pathEntry + "/com.torrerio.data.jar";
            if (new File(file).exists()) {
                // 文件存在，则返回其所在目录
                version = pathEntry;
                break;
            }
        }

        return version;
    }

    /**
     * 获取 ugo 系统库所在的路径的版本、用于操作系统动态库搜索的路径
     *
     * @return ugo 系统库所在的路径的版本
     * @throws IOException
     */
    public static String getSystemUGOVersion() throws IOException {
        // Reads the Manifest-Version main attribute from the first library-path directory that
        // holds the data jar. The search stops there even if the attribute is absent, in which
        // case null is returned, and it returns "" when no directory holds the jar. The jar is
        // always closed, and an IOException from opening it propagates.
        String version = "";

        String[] pathEntries = getLibraryPathEntries();
        for (String pathEntry : pathEntries) {
            JarFile jar = null;
            String jarPath = pathEntry + "/com.torrerio.data.jar";
            if (new File(jarPath).exists()) {
                try {
                    jar = new JarFile(jarPath);
                    Manifest manifest = jar.getManifest();
                    Attributes attributes = manifest.getMainAttributes();
                    version = attributes.getValue("Manifest-Version");
                } finally {
                    if (jar != null) {
                        jar.close();
                    }
                }
                break;
            }
        }
        return version;
    }

    /**
     * 把给定的输入流中的内容以字符串的形式解析并返回
     *
     * @param in 给定的输入流
     * @param encoding 指定编码格式
     * @return 返回给定输入流中的内容以字符串的形式
     * @throws IOException 读取输入流失败
     * @deprecated 已废弃
     */
    @Deprecated
    public static String getTextFromStream(InputStream in, String encoding) throws IOException {
        // Buffers the whole stream in memory and decodes it once at the end, so multibyte
        // characters split across read chunks still decode correctly. An unknown encoding name
        // raises UnsupportedEncodingException, which is an IOException. The stream is closed
        // before returning.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2014];
        int read = 0;
        while ((read = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, read);
        }
        in.close();
        byte[] out = outStream.toByteArray();
        in.close();
        outStream.close();
        return new String(out, encoding);
    }

    /**
     * 初始化 iServer 配置文件路径，系统参数（-D） > 环境变量 （environment）
     */
    public static void initConfigPath() {
        // A non-empty TAG_PROPERTY_ISERVER_CONFIG system property wins, then the
        // TAG_ENV_ISERVER_CONFIG variable, then WEB-INF under the home: home "/opt/srv" gives
        // "/opt/srv/WEB-INF". With a null home, WEB-INF is resolved against the working directory.
        // The local variable shadows the static field, so the value reaches it only through
        // setConfigPath.
        String configPath = System.getProperty(TAG_PROPERTY_ISERVER_CONFIG, "");
        if (StringUtils.isEmpty(configPath)) {
            configPath = System.getenv(TAG_ENV_ISERVER_CONFIG);
        }
        if (StringUtils.isEmpty(configPath)) {
            String webcontentPath = getIserverHome();
            configPath = new File(webcontentPath, "WEB-INF").getAbsolutePath();
        }
        setConfigPath(configPath);
    }

    /**
     * 初始化 iServer 主目录，系统参数（-D） > 环境变量 （environment）
     *
     * @return iServer 主目录
     */
    public static String initIserverHome() {
        // Unlike initConfigPath, only a missing property falls through to the environment. An
        // empty -D value is used and stored as "". The raw value is returned, so a null return
        // means neither source was set.
        String home = System.getProperty(TAG_PROPERTY_ISERVER_HOME, null);
        if (home == null) {
            home = System.getenv(TAG_ENV_ISERVER_HOME);
        }
        setIserverHome(home);
        return home;
    }

    /**
     * Accepts exactly three characters: '%' followed by two ASCII letters or digits, so "%2F" is
     * kept while a truncated "%2" at the end is rejected by length.
     */
    private static boolean isPercentEscape(String escape) {
        String encodedChar = "abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "0123456789";
        return escape.length() == 3 && escape.charAt(0) == '%' &&
                encodedChar.indexOf(escape.charAt(1)) != -1 &&
                encodedChar.indexOf(escape.charAt(2)) != -1;
    }

    /**
     * 如果对象Java实例版本大于比对Java实例版本，返回值为 true
     *
     * @param objectsJavaVersion Java 实例版本
     * @param comparedJavaVersion 比对Java实例版本
     * @param allowEqual 为 true 时，前 3 段版本相同即返回 true
     */
    public static boolean isGreatUGOVersion(String objectsJavaVersion, String comparedJavaVersion,
            boolean allowEqual) {
        // .para1.para2.para3
        int para1LastIdx = objectsJavaVersion.indexOf('.');
        // Parses "a.b.c.d" into four integers. Input without any dot throws
        // IllegalArgumentException. Missing parts are padded: "5.1" becomes "5.1.0.0001" and
        // "5.1.2" becomes "5.1.2.0001", so an omitted fourth part counts as 1. A fifth part stays
        // attached to the fourth and makes Integer.parseInt throw NumberFormatException.
        if (para1LastIdx < 0) {
            throw new IllegalArgumentException(
                    resources.getMessage("Tool.isGreatUGOVersion.ObjectsJavaVersion.error", objectsJavaVersion));
        }
        int para1 = Integer.parseInt(objectsJavaVersion.substring(0, para1LastIdx));

        int pare2Start = para1LastIdx + 1;
        int para2LastIdx = objectsJavaVersion.indexOf('.', pare2Start);
        if (para2LastIdx < 0) {
            objectsJavaVersion = objectsJavaVersion + ".0.0001";
            para2LastIdx = objectsJavaVersion.indexOf('.', pare2Start);
        }
        int para2 = Integer.parseInt(objectsJavaVersion.substring(pare2Start, para2LastIdx));

        int para3Start = para2LastIdx + 1;
        int para3LastIdx = objectsJavaVersion.indexOf('.', para3Start);
        if (para3LastIdx < 0) {
            objectsJavaVersion = objectsJavaVersion + ".0001";
            para3LastIdx = objectsJavaVersion.indexOf('.', para3Start);
        }
        int para3 = Integer.parseInt(objectsJavaVersion.substring(para3Start, para3LastIdx));
        int para4 = Integer.parseInt(objectsJavaVersion.substring(para3LastIdx + 1, objectsJavaVersion.length()));

        // The compared version goes through the same parsing and padding as the object version
        // above.
        int comparedpara1LastIdx = comparedJavaVersion.indexOf('.');
        if (comparedpara1LastIdx < 0) {
            throw new IllegalArgumentException(
                    resources.getMessage("Tool.isGreatUGOVersion.ObjectsJavaVersion.error", comparedJavaVersion));
        }
        int compared1 = Integer.parseInt(comparedJavaVersion.substring(0, comparedpara1LastIdx));

        int compared2Start = comparedpara1LastIdx + 1;
        int compared2LastIdx = comparedJavaVersion.indexOf('.', compared2Start);
        if (compared2LastIdx < 0) {
            comparedJavaVersion = comparedJavaVersion + ".0.0001";
            compared2LastIdx = comparedJavaVersion.indexOf('.', compared2Start);
        }
        int compared2 = Integer.parseInt(comparedJavaVersion.substring(compared2Start, compared2LastIdx));

        int compared3Start = compared2LastIdx + 1;
        int compared3LastIdx = comparedJavaVersion.indexOf('.', compared3Start);
        if (compared3LastIdx < 0) {
            comparedJavaVersion = comparedJavaVersion + ".0001";
            compared3LastIdx = comparedJavaVersion.indexOf('.', compared3Start);
        }
        int compared3 = Integer.parseInt(comparedJavaVersion.substring(compared3Start, compared3LastIdx));
        int compared4 = Integer
                .parseInt(comparedJavaVersion.substring(compared3LastIdx + 1, comparedJavaVersion.length()));

        // Compares the first three parts in order; the first difference decides the result.
        if (para1 < compared1) {
            return false;
        } else if (para1 > compared1) {
            return true;
        } else {
            if (para2 < compared2) {
                return false;
            } else if (para2 > compared2) {
                return true;
            } else {
                if (para3 < compared3) {
                    return false;
                } else if (para3 > compared3) {
                    return true;
                }
            }
        }
        return allowEqual || para4 >= compared4;
    }

    /**
     * 如果对象 Java 版本大于比对 Java 版本，返回 true
     *
     * @param objectsJavaVersion 对象 Java 版本
     * @param ejbJavaVersion 比对 Java 版本
     */
    public static boolean isGreaterJavaVersion(String objectsJavaVersion, String ejbJavaVersion) {
        // Everything from the first '-' is dropped first, so "1.8.0_121-b13" is compared as
        // "1.8.0_121". The format is "a.b.c_d". "1.8" and "1.8.0" are padded to "1.8.0_00", and
        // "11.0.2" becomes "11.0.2_00". A version without a dot, such as "11", throws
        // IllegalArgumentException.
        String originalObjectsVersion = objectsJavaVersion;
        String originalEjbVersion = ejbJavaVersion;
        int pos = objectsJavaVersion.indexOf('-');
        if (pos >= 0) {
            objectsJavaVersion = objectsJavaVersion.substring(0, pos);
        }
        int pos1 = ejbJavaVersion.indexOf('-');
        if (pos1 >= 0) {
            ejbJavaVersion = ejbJavaVersion.substring(0, pos1);
        }
        // .para1.para2.para3_para4
        int idx = objectsJavaVersion.indexOf('.');
        if (idx < 0) {
            throw new IllegalArgumentException(
                    resources.getMessage("Tool.isGreaterJavaVersion.javaVersion.error", originalObjectsVersion));
        }
        int para1 = Integer.parseInt(objectsJavaVersion.substring(0, idx));
        int start = idx + 1;
        int end = objectsJavaVersion.indexOf('.', start);
        if (end < 0) {
            objectsJavaVersion = objectsJavaVersion + ".0_00";
            end = objectsJavaVersion.indexOf('.', start);
        }
        int para2 = Integer.parseInt(objectsJavaVersion.substring(start, end));

        start = end + 1;
        // The underscore is searched from the start of the string rather than from start, so it
        // marks where the third part ends.
        end = objectsJavaVersion.indexOf('_');
        if (end < 0) {
            objectsJavaVersion = objectsJavaVersion + "_00";
            end = objectsJavaVersion.indexOf('_');
        }
        int para3 = Integer.parseInt(objectsJavaVersion.substring(start, end));

        int para4 = Integer.parseInt(objectsJavaVersion.substring(end + 1, objectsJavaVersion.length()));

        idx = ejbJavaVersion.indexOf('.');
        if (idx < 0) {
            throw new IllegalArgumentException(
                    resources.getMessage("Tool.isGreaterJavaVersion.javaVersion.error", originalEjbVersion));
        }
        int ejb1 = Integer.parseInt(ejbJavaVersion.substring(0, idx));
        start = idx + 1;
        end = ejbJavaVersion.indexOf('.', start);
        if (end < 0) {
            ejbJavaVersion = ejbJavaVersion + ".0_00";
            end = ejbJavaVersion.indexOf('.', start);
        }
        int ejb2 = Integer.parseInt(ejbJavaVersion.substring(start, end));
        start = end + 1;
        end = ejbJavaVersion.indexOf('_');
        if (end < 0) {
            ejbJavaVersion = ejbJavaVersion + "_00";
            end = ejbJavaVersion.indexOf('_');
        }
        int ejb3 = Integer.parseInt(ejbJavaVersion.substring(start, end));
        int ejb4 = Integer.parseInt(ejbJavaVersion.substring(end + 1, ejbJavaVersion.length()));

        // Lexicographic over a, b, c, then d with >=, so equal versions return true: ("1.8.0_121",
        // "1.8.0_45") ties on 1, 8 and 0, and 121 >= 45 gives true.
        if (para1 < ejb1) {
            return false;
        } else if (para1 > ejb1) {
            return true;
        } else {
            if (para2 < ejb2) {
                return false;
            } else if (para2 > ejb2) {
                return true;
            } else {
                if (para3 < ejb3) {
                    return false;
                } else if (para3 > ejb3) {
                    return true;
                } else {
                    return para4 >= ejb4;
                }
            }
        }
    }

    /**
     * 解析 IP 地址是否来自本地。若为本地IP 地址，返回 true
     */
    private static boolean isLocalAddress(String ip) {
        // True only when ip is textually equal to some interface address; any error while
        // enumerating interfaces yields false.
        boolean result = false;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses(); enAddress
                        .hasMoreElements(); ) {
                    InetAddress address = enAddress.nextElement();
                    if (address.getHostAddress().equals(ip)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 判断给定字符串是否存在于指定字符串数组中。若给定字符串存在返回 true
     *
     * @param str 指定字符串
     * @param strs 给定的字符串数组
     * @return 若给定字符串存在返回 true，否则返回 false
     * @deprecated 使用 ArrayUtils 代替
     */
    @Deprecated
    public static boolean isStrContainedInArray(String str, String[] strs) {
        // Null-safe: a null array gives false, and a null str matches a null element.
        return ArrayUtils.contains(strs, str);
    }

    /**
     * 对比判断某一字符串是否存在于另一字符串数组中（忽略大小写）。若存在，则返回 true
     *
     * @param curStr 要验证的字符串
     * @param strs 字符串数组
     * @return 若指定字符串存在数组中返回 true，否则返回 false
     */
    public static boolean isStrContainedInArrayIgnoreCase(String curStr, String[] strs) {
        // A null array or null string gives false; null elements never match because
        // equalsIgnoreCase(null) is false.
        if (strs == null) {
            return false;
        }
        if (curStr == null) {
            return false;
        }
        for (String str : strs) {
            if (curStr.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取资源路径列表（包含jar包）
     *
     * @param resource 要添加的资源
     * @return 包含资源 URL 的 List
     * @throws IOException
     */
    public static List<URL> listResource(String resource) throws IOException {
        // Appends '/' so that the name is treated as a directory prefix. The URLs go into a set to
        // remove duplicates, so the returned list has no defined order.
        if (resource != null && !resource.endsWith("/")) {
            resource += "/";
        }
        Set<URL> set = new HashSet<URL>();

        Enumeration<URL> enumeration = contextClassLoader().getResources(resource);

        while (enumeration != null && enumeration.hasMoreElements()) {
            URL url = enumeration.nextElement();
            String path = url.getPath();
            // Parsing the URL path as a URI decodes percent escapes and strips a nested "file:"
            // scheme, so "file:/x/a.jar!/res/" becomes "/x/a.jar!/res/".
            path = URI.create(path).getPath();
            int k = path.indexOf(".jar");
            if (k != -1) {
                // Keeps the text up to and including ".jar" as the jar file path; the "!/..." part
                // inside the archive is discarded.
                String subPath = path.substring(0, k + 4);
                File file = new File(subPath);
                JarFile jar = null;
                try {
                    jar = new JarFile(file);// 开始解析文件
                    Enumeration<JarEntry> entities = jar.entries();
                    while (entities.hasMoreElements()) {
                        JarEntry entry = entities.nextElement();
                        // Any non-directory entry whose name contains the resource anywhere, not
                        // only as a prefix, is resolved again through the class loader. Copies of
                        // the same name in other jars are therefore collected too.
                        if (entry.getName().contains(resource) && !entry.getName().endsWith("/")) {
                            Enumeration<URL> entries = contextClassLoader().getResources(entry.getName());
                            if (entries != null) {
                                while (entries.hasMoreElements()) {
                                    set.add(entries.nextElement());
                                }
                            }
                        }
                    }
                } finally {
                    if (jar != null) {
                        jar.close();
                    }
                }
            } else if (!path.contains(".zip")) {
                // Only direct children are listed, without recursion; subdirectory names are
                // looked up as resources as well.
                File directory = new File(path);
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        Enumeration<URL> resourceEnum = contextClassLoader().getResources(resource + "/" + file.getName());
                        if (resourceEnum != null) {
                            while (resourceEnum.hasMoreElements()) {
                                set.add(resourceEnum.nextElement());
                            }
                        }
                    }
                }
            }
        }
        List<URL> list = new ArrayList<URL>();
        list.addAll(set);
        return list;
    }

    /**
     * Exactly the characters URLEncoder leaves unchanged: ASCII letters, digits and ". * - _".
     */
    private static boolean isUrlSafeChar(char ch) {
        String unreservedCharacters = "abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "0123456789" +
                ".*-_";
        return unreservedCharacters.indexOf(ch) != -1;
    }

    /**
     * 将一个 boolean 的字符串构造成 boolean
     *
     * @param boolValue boolean 值的字符串
     * @return 转换的 boolean 值
     */
    public static boolean parseBoolean(String boolValue) {
        // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" give
        // false, as do null and "".
        if (boolValue != null && boolValue.length() > 0) {
            try {
                return Boolean.valueOf(boolValue);
            }
            catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * 返回指定的字符串解析为double的结果，如果解析失败，返回-1。
     *
     * @param doubleValue 要解析的double的字符串
     *
     */
    public static double parseDouble(String doubleValue) {
        // Returns -1 for null, empty or invalid text, so a real -1 cannot be told apart from a
        // failure. Double.parseDouble trims surrounding whitespace and accepts forms such as " 2.5
        // ", "1e3" and "NaN".
        if (doubleValue != null && doubleValue.length() > 0) {
            try {
                return Double.parseDouble(doubleValue);
            }
            catch (Exception e) {
                // 假设如果该参数不存在或无效，程序就忽略它
            }
        }

        return -1;
    }

    /**
     * <p>
     * 将字符串参数解析为有符号的十进制整数。
     * </p>
     *
     * @param s 要解析的字符串
     * @return 未解析成功返回 -1
     */
    public static int parseInt(String s) {
        // Integer.parseInt does not trim, so " 5" gives -1, and values beyond int range such as
        // "3000000000" also give -1.
        if (s != null && s.length() > 0) {
            try {
                return Integer.parseInt(s);
            }
            catch (Exception e) {
                // 假设如果该参数不存在或无效，程序就忽略它
            }
        }

        return -1;
    }

    /**
     * 将仅地址请求转换成带ip的请求
     *
     * @param resourceURL
     * @return
     */
    public static String replaceIPPart(String resourceURL) {
        // The ISERVER_SERVERNAME system property wins when set; otherwise the cached local IP from
        // getLocalHostIP is used.
        return replaceIPPart(resourceURL, (System.getProperty(ISERVER_SERVERNAME) != null)
                ? System.getProperty(ISERVER_SERVERNAME) : getLocalHostIP());
    }

    /**
     * 将仅地址请求转换成带ip的请求
     *
     * @param resourceURL
     * @param serverName
     * @return
     */
    public static String replaceIPPart(String resourceURL, String serverName) {
        if (resourceURL == null) {
            throw new IllegalArgumentException(restResources.getMessage("HttpUtil.argument.resourceURL.null"));
        }
        if (serverName == null) {
            throw new IllegalArgumentException(restResources.getMessage("HttpUtil.replacePortPart.argument.request.null"));
        }

        return resourceURL.replace("{ip}", serverName);
    }

    /**
     * 安全加载类，类不存在时返回 null
     *
     * @param className
     * @return
     */
    public static Class<?> safeClassForName(String className) {
        // Uses the class loader of this class and initializes the loaded class. Only missing
        // classes return null; errors such as ExceptionInInitializerError still propagate.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
        } catch (NoClassDefFoundError ex) {
        }
        return null;
    }

    /**
     * 安全创建一个类的新实例
     *
     * @param <T>
     * @param clz
     * @return
     */
    public static <T> T safeNewInstance(Class<T> clz) {
        // Needs an accessible no-argument constructor. Abstract types, interfaces, or a missing or
        // inaccessible constructor give null, while an exception thrown by the constructor itself
        // propagates from Class.newInstance.
        if (clz == null) {
            throw new IllegalArgumentException();
        }
        try {
            return clz.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * 使用HttpURLConnection对象发送请求,并返回Response相关内容.
     *
     * @param connection
     * @param method
     * @param request
     * @return
     */
    public static Map<String, Object> sendRequestByHttpURLConnection(HttpURLConnection connection, String method,
            InputStream request) {
        // Returns a map with "status", a restlet Status of the response code, and "entity", the
        // response or error stream, which the caller must close. Settings are applied before
        // connect() because HttpURLConnection rejects changes once connected. An IOException is
        // logged and whatever was collected so far is returned, possibly an empty map.
        Map<String, Object> response = new HashMap<String, Object>();
        int status;
        try {
            connection.setRequestMethod(method);
            if (method.equals("POST") || method.equals("PUT")) {
                // Only POST and PUT enable output, so for other methods the request stream is
                // neither sent nor closed.
                connection.setDoOutput(true);
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setConnectTimeout(20000);
            // An existing read timeout is kept; only the default 0, which means wait forever, is
            // replaced by 60 seconds. The connect timeout is always 20 seconds.
            if (connection.getReadTimeout() == 0) {
                connection.setReadTimeout(60000);
            }
            connection.connect();

            if (request != null) {
                if (connection.getDoOutput()) {
                    OutputStream out = connection.getOutputStream();
                    IOUtils.copy(request, out);
                    out.flush();
                    out.close();
                    request.close();
                }
            }

            status = connection.getResponseCode();
            response.put("status", new Status(status));

            InputStream tmp = null;
            // Codes of 400 and above expose their body through getErrorStream, which can be null,
            // in which case no "entity" key is added.
            if (status >= 400) {
                tmp = connection.getErrorStream();
            } else {
                tmp = connection.getInputStream();
            }

            if (tmp != null) {
                response.put("entity", tmp);
            }
        } catch (IOException e) {
            logger.warn(resources.getMessage("Tool.IOException"), e);
        }
        return response;
    }

    /**
     * Turns the 16 MD5 bytes into 32 lowercase hex characters, high nibble first. The & 0xf
     * removes sign extension: byte 0xA5 (-91) >> 4 is -6, & 0xf gives 10 ('a'), and the low nibble
     * is 5, so it yields "a5".
     */
    private static String md5Hex(byte[] buffer) {
        char[] md5String = null;

        // 定义使用 md5 算法加密
        char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f',
        };

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] datas = digest.digest(buffer);

            md5String = new char[32];
            int k = 0;
            for (byte digestByte : datas) {
                md5String[k++] = hexDigits[digestByte >> 4 & 0xf]; // 获得高4位数字
                md5String[k++] = hexDigits[digestByte & 0xf]; // 获得低4位数字
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No MD5 algorithm, unable to compute MD5");
        }

        return new String(md5String);
    }

    /**
     * <p>
     * 返回 double 参数的字符串表示形式。
     * </p>
     *
     * @param val 需要解析的数值
     * @return 返回数值的字符串表示形式
     */
    public static String valueOf(double val)  {

        // Negative values, including the -1 failure value of parseDouble, become "", as does NaN
        // because NaN >= 0 is false. valueOf(2.0) gives "2.0".
        return val>=0 ? String.valueOf(val):"";
    }

    public static String valueOf(int val){
        // Same rule for int: -1 from parseInt becomes "", and 0 stays "0".
        return val>=0 ? String.valueOf(val) : "";
    }

    /**
     * 设置是否重启
     * @param restart 布尔标记
     */
    public static void setRestart(boolean restart) {
        Tool.restart = restart;
    }

    /**
     * 设置serverSign
     * @param serverSign
     */
    public static void setServerSign(String serverSign) {
        Tool.serverSign = serverSign;
    }

    /**
     * 获取一个空闲端口
     *
     * @return 返回空闲的端口号
     */
    public static int getFreePort() {

        // Port 0 asks the OS for any free port on the first attempt. After a failure, random ports
        // in 10101..18292 (10101 + 0..8191) are tried, for ten attempts in all. Each socket is
        // closed before returning, so the port is only known to have been free at that moment.
        // After ten failures a random port from that range is returned unchecked.
        int port = 0;

        for (int i = 0; i < 10; i++) {
            ServerSocket socket = null;
            try {
                socket = new ServerSocket(port);
                port = socket.getLocalPort();
                return port;
            } catch (RuntimeException e) {
                port = 10101 + new Random().nextInt(8192);
            } catch (IOException e) {
                port = 10101 + new Random().nextInt(8192);
            } finally {
                IOUtils.closeQuietly(socket);
            }
        }

        return 10101 + new Random().nextInt(8192);
    }

    /**
     * 判断指定的端口是否为空闲端口
     *
     * @param port 待查看的端口
     * @return 端口空闲返回 true
     */
	public static boolean isPortFree(int port) {
		// Binds on all local addresses and releases the port at once. Port 0 always succeeds, and
		// an out-of-range port raises IllegalArgumentException, which is reported as false.
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(port);
			port = socket.getLocalPort();
			return true;
		} catch (RuntimeException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			IOUtils.closeQuietly(socket);
		}
	}

    /**
     * 获取规范化的文件路径，用于作为 Map 类型key值的唯一标识。
     * Windows 下返回小写形式。
     *
     * @param filePath 文件路径
     * @return 规范化后的文件路径
     */
    public static String getUniqueAbsoluteFilePath(String filePath) {
        // Canonicalization resolves ".." and symbolic links; on failure the original text is kept.
        // On Windows the result is lowercased with the default locale, so "C:\Work\..\Data"
        // becomes "c:\data" and differently cased spellings map to the same key.
        if(filePath == null){
            return null;
        }
        try {
            filePath = new File(filePath).getCanonicalPath();
        } catch (IOException e) {// 无法获取CanonicalPath时，沿用原路径
        }
        return SystemUtils.IS_OS_WINDOWS ? filePath.toLowerCase() : filePath;// Windows下文件路径大小写没关系
    }

    public static String getOSName() {
        // Any OS name that contains neither "windows" nor "aix", macOS included, is reported as
        // "linux".
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("windows")) {
            return "win";
        } else if (osName.contains("aix")) {
            return "aix";
        } else {
            return "linux";
        }
    }

    public static String getJDKbit() {
        // Returns the JVM's data-model property, for example "64"; it is null on JVMs that do not
        // define it.
        return System.getProperty("sun.arch.data.model");
    }

    /**
     * 默认生成长度为 8 位 的 accesskey，字符组成为大小写字母、数字、-、_、+、*、%、#
     * @return accesskey
     */
    public static String generateRanRealspaceCacheAccessKey() {

        // 68 allowed characters drawn with SecureRandom; RandomStringUtils uses the whole array
        // when start and end are both 0.
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_+*%#";

        return RandomStringUtils.random(8, 0, 0, false, false, characters.toCharArray(), new SecureRandom());
    }

    /**
     * 查找 java 可执行文件。依次从系统类库（rt.jar）所在的 JDK、JRE_HOME、JAVA_HOME 和 PATH 环境变量中查找。
     *
     * @return
     */
    public static String findJava() {
        // Candidates in order: the runtime holding System.class, JRE_HOME, JAVA_HOME, then each
        // PATH directory. An unset variable yields a path starting with "null", which fails the
        // directory check. If nothing qualifies, the JAVA_HOME candidate is returned even though
        // it was not verified. A directory qualifies when it holds a file named java or java.*,
        // not when that file is executable.
        String java = findJavaFromClassPath();
        if (java != null) {
            logger.info("using EXECJAVA: " + java);
            return java;
        }

        String jre = System.getenv("JRE_HOME");
        java = jre + File.separator + "bin" + File.separator + javaCommand;

        try {
            if (isJavaInDirectory(new File(java).getParent())) {
                logger.info("using JRE_HOME: " + jre);
                return java;
            }

            java = System.getenv("JAVA_HOME") + File.separator + "bin" + File.separator + javaCommand;
            if (isJavaInDirectory(new File(java).getParent())) {
                logger.info("using JAVA_HOME: " + System.getenv("JAVA_HOME"));
                return java;
            }

            Map<String, String> variables = System.getenv();
            final IterableUtil.Container<String> pathsValueContainer = new IterableUtil.Container<String>();
            // Stores the value of the environment variable named "path" in any letter case, so
            // both "PATH" and Windows' "Path" are found.
            IterableUtil.iterate(variables.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {
                @Override
                public boolean visit(Map.Entry<String, String> entry) {
                    if ("path".equalsIgnoreCase(entry.getKey())) {
                        pathsValueContainer.set(entry.getValue());
                        return true;
                    }
                    return false;
                }
            });
            String pathValue = pathsValueContainer.get();
            // File.pathSeparator is ';' on Windows and ':' elsewhere, matching how PATH is written
            // on each platform.
            String[] paths = (pathValue == null) ? new String[] {} : pathsValueContainer.get().split(File.pathSeparator);
            if (paths.length != 0) {
                for (String path : paths) {
                    if (isJavaInDirectory(path)) {
                        java = new File(new File(path), javaCommand).getAbsolutePath();
                        logger.info("using JAVA in PATH: " + java);
                        return java;
                    }
                }
            }
        } finally {
            // Runs on every exit from the try block, logging the last candidate at debug level.
            logger.debug(java);
        }

        return java;
    }

    private static String findJavaFromClassPath() {
        // Works only when System.class comes from a jar whose path contains "/lib/rt.jar!".
        // Runtimes that serve it from a jrt: URL produce no match and return null. For
        // "file:/opt/jdk/jre/lib/rt.jar!/java/lang/System.class", dropping "file:" and the suffix
        // leaves "/opt/jdk/jre", which gives "/opt/jdk/jre/bin/java".
        final String classRef = "java/lang/System.class";
        final URL url = ClassLoader.getSystemClassLoader().getResource(classRef);
        if (url == null) {
            logger.debug("ClassLoader.getResource(\"java/lang/System.class\"). return null.");
            return null;
        }
        logger.debug("url {}", url.toExternalForm());

        final String path = url.getPath();
        logger.debug("path:{}", path);
        final String suffix = "/lib/rt.jar!";
        final int pos = path.lastIndexOf(suffix);
        // pos <= 5 means nothing remains between the five-character "file:" prefix and the suffix.
        if (pos == -1 || pos <= 5) {
            return null; // .../jdk/jre/lib/rt.jar!
        }
        // jdk/jre too short
        String jdkHome = path.substring(5, pos); // remove prefix 'file:', suffix '/lib/rt.jar!'
        final String java;
        try {
            File jdkHomeFile = new File(jdkHome);
            java = jdkHomeFile.getCanonicalPath() + File.separator + "bin" + File.separator + javaCommand;
        } catch (IOException e) {
            logger.debug(MessageFormat.format("File({0}).getCanonicalPath() exception", jdkHome), e);
            return null;
        }
        String javaDirectory = new File(java).getParent();
        if (!isJavaInDirectory(javaDirectory)) {
            logger.debug("java does not exist in directory {}", javaDirectory);
            return null;
        }
        return java;
    }

    private static boolean isJavaInDirectory(String path) {
        // Logs at info level on every call, so each candidate directory appears in the log.
        logger.info("Checking JavaPath: " + path);
        if (path == null) {
            return false;
        }

        File file = new File(path);
        if (file.isDirectory() == false) {
            return false;
        }

        String fileNames[] = file.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Accepts "java" in any letter case or any name starting with "java.", which
                // covers java.exe on Windows.
                return name != null && ("java".equalsIgnoreCase(name)
                        || name.toLowerCase(Locale.ENGLISH).startsWith("java."));
            }
        });

        return fileNames.length != 0;
    }

    /**
     * Positive reference widths below 1E-20, zero and negative widths fall back to 96. Otherwise
     * 0.0254 * mapWidth / (mapWidthOnReferenceDPI * scale): mapWidth 800, reference width 0.2 and
     * scale 1 give 20.32 / 0.2 = 101.6.
     */
    public static double getDPI(double mapWidth, double  mapWidthOnReferenceDPI, double scale) {
        if(mapWidthOnReferenceDPI > 1E-20){
            return 0.0254 * mapWidth / (mapWidthOnReferenceDPI * scale);
        }
        return 96;
    }

    /**
     * Multiplies size by 25.4 and divides by dpi, falling back to 96 when dpi is not positive:
     * size 96 at 96 dpi gives 25.4, and size 10 at 254 dpi gives 1.0.
     */
    public static double getGeoSize(double size, double dpi) {
        if(dpi > 1E-20){
            return 25.4 * size / dpi;
        }
        return 25.4 * size / 96;
    }
}
