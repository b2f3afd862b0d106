/*
 * Serializes objects to JSON and parses JSON back with fastjson, letting pluggable resolvers
 * override how particular types are written and read. Encoder resolvers are wrapped as value
 * filters and kept in a static list that every toJson call attaches to its serializer. Decoder
 * resolvers go into a static parser configuration that fromJson(String, Class) checks before
 * fastjson's default bean deserializer. Both registries are static, so registrations made through
 * either constructor or the add methods affect every instance and are never removed. A
 * BufferedImage decoder is registered when the class loads, so it is always checked before any
 * resolver added later.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class FastJsonUtils {

    private static final String ARG_NULL_MESSAGE_KEY  = "CommonUtil.checkArgument.null";
    /**
     * Shared by every fromJson(String, Class) call; resolvers are tried in the order they were
     * added.
     */
    private static FastJSONParserConfig  parserConfig = new FastJSONParserConfig();
    private static List<JsonEncoderFilter> encoderFilters = new ArrayList<JsonEncoderFilter>();
    private static ResourceManager     resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static LocLogger logger = LogUtil.getLocLogger(FastJsonUtils.class, resourceManager);

    static {
        parserConfig.addIserverDeserializer(new BufferedImageDecorderResolver());
    }

    public FastJsonUtils() {
    }

    /**
     * Each resolver is appended to the static registries, so building two instances from the same
     * lists registers every resolver twice; a null collection fails with NullPointerException when
     * iterated.
     */
    public FastJsonUtils(Collection<JsonEncoderResolver> encoderResolverList,
                         Collection<JsonDecoderResolver> decoderResolverList) {
        registerEncoderResolvers(encoderResolverList);
        registerDecoderResolvers(decoderResolverList);
    }

    private void registerEncoderResolvers(Collection<JsonEncoderResolver> encoderResolverList) {
        for (JsonEncoderResolver resolver : encoderResolverList) {
            encoderFilters.add(new JsonEncoderFilter(resolver));
        }
    }

    private void registerDecoderResolvers(Collection<JsonDecoderResolver> decoderResolverList) {
        for (JsonDecoderResolver resolver : decoderResolverList) {
            parserConfig.addIserverDeserializer(resolver);
        }
    }


    /**
     * Unlike the constructor, rejects null with a localized IllegalArgumentException before
     * touching the shared list.
     */
    public static void addEncoderResolver(JsonEncoderResolver resolver) {
        if(resolver == null){
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(ARG_NULL_MESSAGE_KEY,"resolver"));
        }
        encoderFilters.add(new JsonEncoderFilter(resolver));
    }

    public static void addDecoderResolver(JsonDecoderResolver resolver) {
        if(resolver == null){
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(ARG_NULL_MESSAGE_KEY,"resolver"));
        }
        parserConfig.addIserverDeserializer(resolver);
    }

    /**
     * Builds a fresh serializer per call, so the extra property filters apply only to this call
     * while the registered encoder filters apply to every call.
     */
    public String toJson(Object object, PropertyFilter... propertyFilters) {
        SerializeWriter out = new SerializeWriter();
        JSONSerializer serializer = new JSONSerializer(out);

        serializer.getValueFilters().addAll(encoderFilters);
        // skip the "bounds" property of Geometry
        PropertyFilter propertyFilter = new PropertyFilter() {
            public boolean apply(Object o, String s, Object o1) {
                if (!o.getClass()
                        .getCanonicalName()
                        .equals("com.torrerio.services.components.commontypes.Geometry") ||
                        !s.equals("bounds")) {
                    return true;
                }
                return false;
            }
        };
        serializer.getPropertyFilters().add(propertyFilter);
        for (PropertyFilter filter : propertyFilters) {
            serializer.getPropertyFilters().add(filter);
        }

        serializer.write(object);
        return out.toString();
    }

    /**
     * Parses with the shared configuration so registered decoder resolvers are used, and rethrows
     * fastjson's unchecked JSONException as the checked org.json JSONException, keeping only its
     * message.
     */
    public <T> T fromJson(String json, Class<T> clazz) throws JSONException {


        try {
            DefaultJSONParser parser = new DefaultJSONParser(json, parserConfig,
                                                             JSON.DEFAULT_PARSER_FEATURE);
            try {
                return parser.parseObject(clazz);

            } finally {
                // A failure while closing is only logged at debug level, so it cannot replace the
                // parsed result or an exception already thrown by the parse.
                try{
                    parser.close();
                }catch(RuntimeException e){
                    logger.debug(e.getMessage(),e);
                }

            }
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new JSONException(e.getMessage());
        }

    }

    /**
     * Uses fastjson's global configuration instead of parserConfig, so registered decoder
     * resolvers are not consulted for the map's keys or values.
     */
    public <T, V> Map<T, V> fromJson(String json, Class<T> classofT, Class<V> classofV) {

        return JSON.parseObject(json, new TypeReference<Map<T, V>>(classofT, classofV) {
        });
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public <T> T parseJsonToGenericsObject(String json ,TypeReference<T> typeReference){
        return JSON.parseObject(json,typeReference);
    }

    /**
     * Decodes BufferedImage and its subclasses by handing the JSON text to JavaBeanJsonUtils; the
     * decoder setting is ignored.
     */
    private static class BufferedImageDecorderResolver implements JsonDecoderResolver {

        @Override
        public boolean canDecoder(Class type) {
            return BufferedImage.class.isAssignableFrom(type);
        }

        @Override
        public Object toObject(String strJson, Class type) throws JSONException {
            return JavaBeanJsonUtils.parseJson(strJson, type);
        }

        @Override
        public Object toObject(String strJson, Class type, DecoderSetting decoderSetting) throws JSONException {
            return toObject(strJson,type);
        }
    }

    /**
     * JsonEncoder过滤类
     */
    private static class JsonEncoderFilter implements ValueFilter {

        public JsonEncoderFilter(JsonEncoderResolver resolver) {
            this.resolver = resolver;
        }

        private JsonEncoderResolver resolver;

        @Override
        public Object process(Object o, String s, Object o1) {
            //过滤结果为null
            if(o1 == null){
                return o1;
            }
            //use the custom encoder
            if(resolver != null && resolver.canEncoder(o1.getClass())){
                Object tarValue = resolver.toFormatedObject(o1);
                //如果转换后结果为null 不过滤
                if (tarValue != null)
                {
                    return tarValue;
                }
            }
            if(JsonConverter.isCustomEnum(o1)){
                return o1.toString();
            }
            //use the default
            return o1;

        }
    }

    /**
     * JSON 解码构造方法。包括 IServer 自定义类型。
     */
    private static class FastJSONParserConfig extends ParserConfig {
        /**
         * Wrapped decoder resolvers in registration order; the first whose canDecoder accepts a
         * class supplies the deserializer.
         */
        private List<JsonDeserializer> deserializers;

        public FastJSONParserConfig() {
            deserializers = new ArrayList<JsonDeserializer>();
        }

        /**
         * 增加 IServer 自定义类型
         *
         * @param resolver JSON 编码器解析器
         */
        public void addIserverDeserializer(JsonDecoderResolver resolver) {
            deserializers.add(new JsonDeserializer(resolver));
        }

        @Override
        @SuppressWarnings("unchecked")
        public ObjectDeserializer createJavaBeanDeserializer(Class<?> clazz, Type type) {

            for (JsonDeserializer deserializer : deserializers) {
                try{
                    if (deserializer.canDecoder(clazz)) {
                        return deserializer;
                    }
                }catch(Error error){
                   logger.debug(String.valueOf(deserializer.resolver.getClass()) + " get an error when parse class :  " + clazz + " ; error message is : " + error.getMessage(),error) ;
                }
            }
            return super.createJavaBeanDeserializer(clazz, type);
        }

        /**
         * JSON 解析类
         */
        private class JsonDeserializer implements ObjectDeserializer {

            private JsonDecoderResolver resolver = null;

            public JsonDeserializer(JsonDecoderResolver resolver) {
                this.resolver = resolver;
            }

            public boolean canDecoder(Class<?> clazz) {
                return resolver.canDecoder(clazz);
            }

            /**
             * Parses the next value into fastjson's generic form and writes it back as a JSON
             * string for the resolver to decode. A plain Class target is passed directly; a type
             * variable uses its first bound, so T extends BufferedImage decodes as BufferedImage.
             * Any other type, such as a parameterized type, yields null, and a JSONException or
             * NullPointerException from the resolver also yields null instead of failing the
             * parse.
             */
            public <T> T deserialze(DefaultJSONParser parser, Type fieldType, Object fieldName) {
                try {
                    String json = parser.parse().toString();
                    if (fieldType instanceof Class)
                        return (T) resolver.toObject(json, (Class) fieldType);
                    else if (fieldType instanceof TypeVariable && ((TypeVariable) fieldType).getBounds().length > 0){
                        return (T) resolver.toObject(json, (Class) (((TypeVariable) fieldType).getBounds()[0]));
                    }
                    return null;
                } catch (JSONException e) {
                    return null;
                }catch (NullPointerException e){
                    return null;
                }
            }

            @Override
            public int getFastMatchToken() {
                return 1;
            }
        }
    }
}
