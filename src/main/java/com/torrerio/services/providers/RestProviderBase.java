/*
 * Runs HTTP requests for REST-based providers and turns the response bytes into text, streams,
 * objects or lists, picking the decoder from the path extension (.java or .json). Every typed
 * executeRequest variant funnels into executeRequestForByteArray. That method encodes the URL,
 * adds the token and proxy-node query parameters, consults and fills a per-instance
 * RestProviderCache according to a CacheModel, and maps non-success statuses to
 * RestRequestException. Settings come from the subclass through getRestProviderSetting and are
 * initialised lazily on first use. The HTTP client is also created lazily, and dispose stops it
 * and closes the cache.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.util.JavaStreamConverter;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.RestProviderCache;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>Title: RestProviderBase</p>
 *
 * <p>Description: 基于REST服务的Provider所需方法的基类。</p>
 */
public abstract class RestProviderBase implements Disposable {
    static protected final String JAVA_POSTFIX = ".java";
    static protected final String JSON_POSTFIX = ".json";
    static private final int defaultTimeout = 30;
    static private final String charsetName = "UTF-8";

    /**
     * Time of the last retryable failure under WHENDISCONNECTED, in epoch milliseconds. Zero means
     * connected, and every successful request resets it to zero.
     */
    private long lastDisconnectTime = 0;

    /**
     * A static lock, so the lazy creation of clients is serialised across all provider instances,
     * not just within one.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    
    protected static final ResourceManager message = new ResourceManager(
            "com.torrerio.services.providers.RestProviderBaseResource");
    protected static final LocLogger logger = com.torrerio.services.util.LogUtil.getLocLogger(
            RestProviderBase.class, message);
    protected static final JavaStreamConverter javaConverter = new JavaStreamConverter();
    protected static final JsonDecoder jsonDecoder = new JsonDecoder();
    /**
     * 请求失败时允许读取缓存的http状态码：408、504、1001
     */
    private static final int[] retryableStatusCodes = {408, 504, 1001};

    /**
     * The greedy leading group makes the capture start at the last dot of the path. For example,
     * "/maps/world.json" yields ".json".
     */
    private final static Pattern extensionPattern = Pattern.compile(".*((\\..*)\\??.*)$", Pattern.CASE_INSENSITIVE);
    protected final JsonConverter jsonConverter = new JsonConverter();
    private Client client = null;
    private RestProviderCache cache = null;
    /**
     * 在init方法中初始化
     */
    private RestProviderSetting setting = null;

    /**
     * Percent-encodes braces and square brackets, which java.net.URI rejects, before the reference
     * is reparsed. For example, "q={a}[1]" becomes "q=%7Ba%7D%5B1%5D". Any other syntax error
     * still surfaces as an IllegalArgumentException.
     */
    private static void encodeResourceRef(Request request) {
        String urlStr = request.getResourceRef().toString();
        String[] rf1 = new String[]{
                "{", "}"
        };
        String[] rt1 = new String[]{
                "%7B", "%7D"
        };

        String temp = StringUtils.replaceEach(urlStr, rf1, rt1);

        String[] rf2 = new String[]{
                "[", "]"
        };
        String[] rt2 = new String[]{
                "%5B", "%5D"
        };

        String url = StringUtils.replaceEach(temp, rf2, rt2);

        try {
            request.setResourceRef(new URI(url).toString());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stops the client and closes the cache. A failure to stop the client is logged rather than
     * thrown, so the cache is still closed.
     */
    @Override
    public void dispose() {
        if (client != null) {
            try {
                client.stop();
            } catch (Exception e) {
                logger.error(message.getMessage("STOP_CLIENT_EXCEPTION", e.getMessage()));
            }
        }
        if (cache != null) {
            cache.close();
        }
    }

    /**
     * Does nothing when caching was never enabled, because the cache is then still null.
     */
    public void clearCache() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    /**
     * A null argument leaves the object uninitialised, so isCacheEnabled will try again on its
     * next call. A cache keyed by the root URL and cache config is built only when useCache is
     * set.
     */
    protected void init(RestProviderSetting settings) {
        if (settings == null) {
            return;
        }
        this.setting = settings;
        if (settings.getUseCache()) {
            cache = new RestProviderCache(settings.getRestServiceRootURL(), settings.getCacheConfig());
        }
    }

    protected String executeRequestForText(Request request) throws RestRequestException {
        return this.executeRequestForText(request, false);
    }

    /**
     * Decodes the raw bytes as UTF-8. The IOException catch covers the checked exception the
     * charset-name String constructor declares.
     */
    protected String executeRequestForText(Request request, boolean usingCache) throws RestRequestException {
        byte[] result = this.executeRequestForByteArray(request, usingCache);
        String strResult = "";
        try {
            strResult = new String(result, charsetName);
        } catch (IOException e) {
            throw new RestRequestException(e);
        }

        return strResult;
    }

    protected String executeRequestForText(Request request, CacheModel cacheModel) throws RestRequestException {
        byte[] result = this.executeRequestForByteArray(request, cacheModel);
        String strResult = "";
        try {
            strResult = new String(result, charsetName);
        } catch (IOException e) {
            throw new RestRequestException(e);
        }

        return strResult;
    }

    protected <T> T executeRequest(Request request, Class<T> tes) throws RestRequestException {
        return this.executeRequest(request, tes, false);
    }

    protected <T> T executeRequest(Request request, Class<T> tes, boolean usingCache) throws RestRequestException {
        return this.executeRequest(request, tes, usingCache ? CacheModel.ALWAYS : CacheModel.NOT);
    }

    /**
     * The decoder is chosen by the request path's extension. Any extension other than .java or
     * .json, including the ".html" default, returns null even though the request succeeded.
     */
    protected <T> T executeRequest(Request request, Class<T> tes, CacheModel cacheModel) throws RestRequestException {
        T result = null;
        byte[] rep = this.executeRequestForByteArray(request, cacheModel);
        String requestExtension = getRequestExtension(request);

        try {
            if (requestExtension.equals(JAVA_POSTFIX)) {
                InputStream input = new ByteArrayInputStream(rep);
                result = javaConverter.toObject(input, tes);
            } else if (requestExtension.equals(JSON_POSTFIX)) {
                String response = new String(rep, charsetName);
                result = jsonDecoder.toObject(response, tes);
            }
        } catch (IOException e) {
            throw new RestRequestException(e);
        } catch (JSONException e) {
            throw new RestRequestException(e);
        }
        return result;
    }

    protected byte[] executeRequestForByteArray(Request request) throws RestRequestException {
        return this.executeRequestForByteArray(request, false);
    }

    protected byte[] executeRequestForByteArray(Request request, boolean usingCache)
            throws RestRequestException {
        return this.executeRequestForByteArray(request, usingCache ? CacheModel.ALWAYS : CacheModel.NOT);
    }

    /**
     * The order matters. The token is added before the clone is taken, and the proxy node after,
     * so cache reads and writes both key on a request that carries the token but not the proxy
     * node.
     */
    protected byte[] executeRequestForByteArray(Request request, CacheModel cacheModel) throws RestRequestException {
        RestRequestException exe = null;
        encodeResourceRef(request);
        this.addTokenParameter(request);
        // 缓存使用添加代理节点参数之前的请求
        Request requestClone = new Request(request);
        // Only the outgoing request carries currentProxyNode; requestClone stays without it.
        this.addProxyNodeParameter(request);
        // Settings may have been supplied after construction, so init is rerun to build the
        // missing cache from the current getRestProviderSetting.
        if (this.isCacheEnabled() && cache == null) {
            //说明在初始化对象时未传入RestProviderSetting参数，需要在此进行再次初始化。
            init(getRestProviderSetting());
        }
        if (this.isCacheEnabled()) {
            byte[] cachedResult = null;
            // ALWAYS reads the cache before any network call. WHENDISCONNECTED reads it only
            // within 30*60*1000 = 1,800,000 ms of the last retryable failure. NOT never reads it.
            if (cacheModel == CacheModel.ALWAYS) {
                cachedResult = cache.getCache(requestClone);
            } else if (cacheModel == CacheModel.WHENDISCONNECTED
                    && lastDisconnectTime > 0
                    && System.currentTimeMillis() - lastDisconnectTime < 30 * 60 * 1000)// 服务断开后半个小时内使用该缓存策略
            {
                cachedResult = cache.getCache(requestClone);
            }
            // An empty cached array counts as a miss and falls through to a live request.
            if (ArrayUtils.isNotEmpty(cachedResult)) {
                // 缓存命中则直接返回byte
                return cachedResult;
            }
        }
        Response response = null;
        Representation representation = null;
        InputStream is = null;
        try {
            // checkResponse throws for any non-success status before the body is read, so only
            // successful bodies are returned or cached.
            response = getClient().handle(request);

            checkResponse(request.getResourceRef().getPath(), response);
            representation = response.getEntity();
            is = representation.getStream();
            byte[] resultArray = readStream(is);
            // Both ALWAYS and WHENDISCONNECTED store every successful body, so WHENDISCONNECTED
            // has data to fall back on later.
            if ((cacheModel == CacheModel.ALWAYS || cacheModel == CacheModel.WHENDISCONNECTED) && isCacheEnabled()) {
                cache.cache(requestClone, resultArray);
            }
            lastDisconnectTime = 0;
            return resultArray;
        } catch (IOException e) {
            exe = new RestRequestException(e);
            throw exe;
        } catch (RestRequestException e) {
            exe = e;
            // Only WHENDISCONNECTED failures whose code is in retryableStatusCodes fall back to
            // the cache and start the 30-minute window. Other failures, and IOExceptions, are
            // rethrown without touching the cache.
            if (cacheModel == CacheModel.WHENDISCONNECTED && ArrayUtils.contains(retryableStatusCodes, e.code)
                    && isCacheEnabled()) {
                lastDisconnectTime = System.currentTimeMillis();
                //尝试获取缓存。
                byte[] cachedResult = cache.getCache(requestClone);
                if (cachedResult != null) {
                    return cachedResult;
                }
                // On a cache miss the original exception is wrapped, so the caller sees it as the
                // cause.
                throw new RestRequestException(exe);
            }
            throw exe;
        } finally {
            // Runs on every path, including cache-fallback returns, so the stream, entity and
            // response are always released.
            IOUtils.closeQuietly(is);
            if (representation != null) {
                representation.release();
            }
            releaseResponse(response);
        }
    }

    /**
     * Chooses how executeRequestForByteArray uses the cache. The boolean overloads map true to
     * ALWAYS and false to NOT.
     */
    public static enum CacheModel {
        NOT,
        ALWAYS,
        WHENDISCONNECTED
    }

    protected <T> List<T> executeRequestForList(Request request, Class<T> tClass) throws RestRequestException {
        return this.executeRequestForList(request, tClass, false);
    }

    protected <T> List<T> executeRequestForList(Request request, Class<T> tClass, boolean usingCache)
            throws RestRequestException {
        return this.executeRequestForList(request, tClass, usingCache ? CacheModel.ALWAYS : CacheModel.NOT);
    }

    /**
     * A .java response is deserialised as a raw List without checking element types against
     * tClass. Any extension other than .java or .json returns null.
     */
    protected <T> List<T> executeRequestForList(Request request, Class<T> tClass, CacheModel cacheModel)
            throws RestRequestException {

        List<T> result = null;
        String requestExtension = getRequestExtension(request);

        byte[] rep = this.executeRequestForByteArray(request, cacheModel);
        if (requestExtension.equals(JAVA_POSTFIX)) {
            InputStream input = new ByteArrayInputStream(rep);
            result = javaConverter.toObject(input, List.class);
        } else if (requestExtension.equals(JSON_POSTFIX)) {
            try {
                String response = new String(rep, charsetName);
                result = jsonDecoder.toList(response, tClass);
            } catch (Exception e) {
                throw new RestRequestException(e);
            }
        }

        return result;
    }

    protected InputStream executeRequestForStream(Request request) throws RestRequestException {
        return this.executeRequestForStream(request, false);
    }

    protected InputStream executeRequestForStream(Request request, boolean usingCache) throws RestRequestException {
        byte[] result = this.executeRequestForByteArray(request, usingCache);
        return new ByteArrayInputStream(result);
    }

    protected InputStream executeRequestForStream(Request request, CacheModel cacheModel) throws RestRequestException {
        byte[] result = this.executeRequestForByteArray(request, cacheModel);
        return new ByteArrayInputStream(result);
    }

    protected String rectifyRestServiceRootURL(String restServiceRootUrl) {
        String serviceRootUrl = restServiceRootUrl.trim();
        while (serviceRootUrl.endsWith("/")) {
            serviceRootUrl = serviceRootUrl.substring(0, serviceRootUrl.length() - 1);
        }
        return serviceRootUrl;
    }

    /**
     * A wrapped cause always wins and becomes a ServiceRuntimeException. Otherwise, code 400
     * becomes IllegalArgumentException with the server's message, and any other code of 400 or
     * more becomes ServiceRuntimeException. Codes below 400 with no cause return normally.
     */
    public void handleExeption(RestRequestException ree) {
        if (null != ree.exception) {
            throw new ServiceRuntimeException(ree.exception);
        }
        if (ree.code >= 400) {
            if (400 == ree.code) {
                throw new IllegalArgumentException(ree.errorMessage);
            } else {
                throw new ServiceRuntimeException(ree);
            }
        }
    }

    private byte[] readStream(InputStream input) throws IOException {
        return IOUtils.toByteArray(input);
    }

    private void releaseResponse(Response response) {
        if (response != null) {
            response.release();
        }
    }

    /**
     * On a non-success status it always throws. The message is the status description unless the
     * body yields a better one. For example, a 404 on "/x.json" whose body is
     * {"error":{"errorMsg":"not found"}} throws code 404 with "not found".
     */
    private void checkResponse(String path, Response response) throws RestRequestException {
        Status status = response.getStatus();
        if (!status.isSuccess()) {
            String pathExtension = getPathExtension(path);
            String message = status.getDescription();
            int code = status.getCode();
            if (response.getEntity() == null) {
                throw new RestRequestException(code,
                        RestProviderBase.message
                                .getMessage(
                                        "REQUEST_NOT_SUCCESS",
                                        new Serializable[]{
                                                code, message,
                                                response.getRequest().getResourceRef().toString()
                                        }), null);
            }
            // For .java paths the body is a serialised MethodResult, whose error may replace both
            // the message and the code. A decode IOException is only logged, so the status values
            // are kept.
            if (pathExtension.equals(JAVA_POSTFIX)) {
                Representation entity = response.getEntity();
                if (entity == null) {
                    throw new RestRequestException(code,
                            RestProviderBase.message
                                    .getMessage(
                                            "REQUEST_NOT_SUCCESS",
                                            new Serializable[]{
                                                    code, message,
                                                    response.getRequest().getResourceRef().toString()
                                            }), null);
                }
                try {
                    MethodResult result = javaConverter.toObject(entity.getStream(), MethodResult.class);
                    if (result != null) {
                        message = result.getError().getErrorMsg();
                        code = result.getError().getCode();
                    }
                } catch (IOException e1) {
                    logger.error(e1.getMessage());
                } finally {
                    entity.release();
                }
            } else if (pathExtension.equals(JSON_POSTFIX)) {
                // For .json paths only the message is taken from the body and the HTTP code is
                // kept. A body that is not JSON, or that lacks errorMsg, raises the localized
                // REQUEST_NOT_SUCCESS message with the JSONException attached.
                String result = response.getEntityAsText();
                if (result == null) {
                    throw new RestRequestException(code,
                            RestProviderBase.message.getMessage("REQUEST_NOT_SUCCESS", code, message,
                                    response.getRequest().getResourceRef().toString()), null);
                }
                try {
                    JSONObject jObject = new JSONObject(result);
                    //错误信息可能位于error下的errorMsg或直接位于errorMsg，兼容这两种情况
                    if (jObject.has("error")) {
                        message = jObject.getJSONObject("error").getString("errorMsg");
                    } else {
                        message = jObject.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    throw new RestRequestException(code,
                            RestProviderBase.message.getMessage("REQUEST_NOT_SUCCESS", code, message,
                                    response.getRequest().getResourceRef().toString()), e);
                }
            }
            // Reached for every other extension and whenever body parsing succeeded or was only
            // logged.
            throw new RestRequestException(code, message, null);
        }
    }

    private String getRequestExtension(Request request) {
        String path = request.getResourceRef().getPath();
        return getPathExtension(path);
    }

    /**
     * The path is trimmed before matching and the result is lowercased, so "/A.JSON" yields
     * ".json". A path without a dot falls through to ".html".
     */
    private String getPathExtension(String path) {
        Matcher matcher = extensionPattern.matcher(path.trim());
        if (matcher.matches()) {
            return matcher.group(1).toLowerCase();
        }
        // 默认返回.html的拓展名
        return ".html";
    }

    /**
     * Nothing is added without a token. The referer is set only together with a token, and an
     * existing token query parameter is never duplicated or overwritten.
     */
    private void addTokenParameter(Request request) {
        String token = this.getToken();
        if (StringUtils.isEmpty(token)) {
            return;
        }
        String httpReferer = this.getHttpReferer();
        if (StringUtils.isNotEmpty(httpReferer)) {
            request.setReferrerRef(httpReferer);
        }
        // 检查是否包含token参数，如果请求已经包含token参数就不再添加
        Form reqParams = request.getResourceRef().getQueryAsForm();
        if (reqParams != null && reqParams.getNames().contains("token")) {
            return;
        }
        request.getResourceRef().addQueryParameter("token", token);
    }

    /**
     * Added unconditionally unless the caller already set currentProxyNode, in which case that
     * value is kept.
     */
    private void addProxyNodeParameter(Request request) {
        // 检查是否包含currentProxyNode参数，如果请求已经包含currentProxyNode参数就不再添加
        Form reqParams = request.getResourceRef().getQueryAsForm();
        if (reqParams != null && reqParams.getNames().contains("currentProxyNode")) {
            return;
        }
        request.getResourceRef().addQueryParameter("currentProxyNode", Tool.getProxyNode());
    }

    /**
     * Double-checked creation: the outer check skips the lock once a client exists, and the inner
     * check stops two threads from each building one. Restlet's client logging is turned off.
     */
    private Client getClient() {
        if (client == null) {
            lock.lock();
            try {
                if (client == null) {
                    client = new Client(new Context(), Protocol.HTTP);
                    client.getContext().getLogger().setLevel(java.util.logging.Level.OFF);
                }
            } finally {
                lock.unlock();
            }
        }
        return client;
    }

    /**
     * May return null. Every caller treats that as no token, no referer and caching disabled.
     */
    protected abstract RestProviderSetting getRestProviderSetting();

    private String getToken() {
        RestProviderSetting settings = getRestProviderSetting();
        if (settings == null) {
            return null;
        }
        return settings.getToken();
    }

    private String getHttpReferer() {
        RestProviderSetting setting = getRestProviderSetting();
        if (setting == null) {
            return null;
        }
        return setting.getHTTPReferer();
    }

    /**
     * On first use this lazily adopts the subclass's settings through init. It keeps returning
     * false as long as getRestProviderSetting returns null.
     */
    private boolean isCacheEnabled() {
        if (setting == null) {
            init(getRestProviderSetting());
        }
        if (setting == null) {
            return false;
        }
        return setting.getUseCache();
    }

    /**
     * Carries the status code and server message for failed responses, or a wrapped cause.
     * handleExeption looks at the cause first.
     */
    protected static class RestRequestException extends Exception {

        private static final long serialVersionUID = 1L;
        public int code;
        public String errorMessage;
        public Exception exception;

        public RestRequestException(int code, String errorMessage, Exception e) {
            super(errorMessage, e);
            this.code = code;
            this.errorMessage = errorMessage;
            this.exception = e;
        }

        /**
         * The wrapping constructor leaves code at 0 and errorMessage null, so such exceptions
         * never match retryableStatusCodes.
         */
        public RestRequestException(Exception e) {
            super(e);
            this.exception = e;
        }
    }
}
