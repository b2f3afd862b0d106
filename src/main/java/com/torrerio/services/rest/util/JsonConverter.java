/*
 * Converts between Java objects and JSON text through two resolver-driven helpers,
 * JavaBeanJsonUtils and FastJsonUtils. The static block loads the encoder and decoder resolvers
 * once and hands them to both helpers. It then builds a shared default converter, which the static
 * toJson, parseJson and parseJsonToList entry points use. Decoding funnels into toObject(String,
 * Class, DecoderSetting). When settings are given or any type restrict is registered, decoding
 * goes to JavaBeanJsonUtils. Otherwise simple value types are parsed directly, enums are resolved
 * by name, and other types are decoded by FastJsonUtils, with JavaBeanJsonUtils as the fallback on
 * JSONException. typeRestricts is per-instance state: addTypeRestrict fills it, and every
 * JavaBeanJsonUtils decode started by that instance receives it.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

public class JsonConverter {

    /**
     * Message key for the debug log written when toJsonValue fails to encode a value of some
     * class.
     */
    private static final String FORMAT_EXCEPTION_KEY = "JsonConverter.formatObjectWithFastJson.exception";
    /**
     * 空参数或空参数key
     */
    private static final String NULL_ARGUMENT_KEY = "CommonUtil.checkArgument.null"; //$NON-NLS-1$

    /**
     * Class names whose encoding failure has already been logged, so toJsonValue reports each
     * class only once.
     */
    private static List<String> loggedClassNames = new ArrayList<String>();
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");

    private static JavaBeanJsonUtils javaBeanJsonUtils;

    private static FastJsonUtils fastJsonUtils;

    private static JsonConverter defaultConverter;

    /**
     * Maps a target class to its field names and their FieldInfo. Once this map holds any entry,
     * every toObject(String, Class, DecoderSetting) call on this instance takes the
     * JavaBeanJsonUtils path, even when settings is null.
     */
    private Map<Class<?>, Map<String, FieldInfo>> typeRestricts = new ConcurrentHashMap<Class<?>, Map<String, FieldInfo>>();

    private static LocLogger logger = LogUtil.getLocLogger(JsonConverter.class, resourceManager);

    static {
        // 获取所有可用的编码解码器
        Map<String, JsonEncoderResolver> encResolvers = new HashMap<String, JsonEncoderResolver>();
        // Both maps are keyed by resolver class name, so a name listed twice yields a single
        // resolver.
        Map<String, JsonDecoderResolver> decResolvers = new HashMap<String, JsonDecoderResolver>();

        new LoadResolversHelper().loadResolvers(encResolvers, decResolvers);
        // JavaBeanJsonUtils receives the name-keyed maps, while FastJsonUtils receives only the
        // resolver instances.
        javaBeanJsonUtils = new JavaBeanJsonUtils(encResolvers, decResolvers);
        fastJsonUtils = new FastJsonUtils(encResolvers.values(), decResolvers.values());
        // Created after both helpers are assigned, because its methods use them. Nothing in this
        // class adds type restricts to it, so the static parse methods always take the direct or
        // FastJson path.
        defaultConverter = new JsonConverter();
    }

    /**
     * 将字符串值value转换为类型type对应的封装类型的值
     *
     * @param value 参数值
     * @param type  参数类型
     * @return 转换结果，不支持的类型返回null
     */
    public static Object getEncapsulation(String value, Class type) {
        // Stays null for any type outside the handled list; for example, a Date target yields
        // null.
        Object result = null;

        // The literal text "null" is treated the same as a null reference.
        if ((value == null) || value.equals("null")) {
            return null;
        }

        // Numeric parsing lets NumberFormatException propagate: "12" gives 12, while "12a" throws.
        if (type.equals(Integer.class) || type.equals(int.class)) {
            result = Integer.valueOf(value);
        } else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
            result = Boolean.valueOf(value);
        } else if (type.equals(Short.class) || type.equals(short.class)) {
            result = Short.valueOf(value);
        } else if (type.equals(Byte.class) || type.equals(byte.class)) {
            result = Byte.valueOf(value);
        } else if (type.equals(Long.class) || type.equals(long.class)) {
            result = Long.valueOf(value);
        } else if (type.equals(Float.class) || type.equals(float.class)) {
            result = Float.valueOf(value);
        } else if (type.equals(Double.class) || type.equals(double.class)) {
            result = Double.valueOf(value);
        } else if (type.equals(Character.class) || type.equals(char.class)) {
            // The value is trimmed and its first character is taken, so " xy" gives 'x'. A blank
            // value leaves the result null, even when the target is the primitive char.
            value = value.trim();
            if (!value.equals("")) {
                result = value.charAt(0);
            }
        } else if (type.equals(String.class)) {
            // String is returned unchanged, and BigDecimal keeps the written scale, so "1.50" has
            // scale 2.
            return value;
        } else if (type.equals(BigDecimal.class)) {
            return new BigDecimal(value);
        }
        return result;
    }

    /**
     * Checks exactly the set of types that getEncapsulation converts. The decoder uses it to
     * bypass FastJson, and the encoder uses it to return these values as they are.
     */
    public static boolean isEncapsulation(Class type) {
        return type.equals(Integer.class) || type.equals(int.class) || type.equals(Boolean.class) || type.equals(boolean.class) || type.equals(Short.class)
                || type.equals(short.class) || type.equals(Byte.class) || type.equals(byte.class) || type.equals(Long.class) || type.equals(long.class)
                || type.equals(Float.class) || type.equals(float.class) || type.equals(Double.class) || type.equals(double.class) || type.equals(Character.class)
                || type.equals(char.class) || type.equals(String.class) || type.equals(BigDecimal.class);
    }

    /**
     * 将对象转换成JSON格式的字符串。
     *
     * @param obj 目标对象。
     * @return JSON格式的字符串。
     */
    public static String toJson(Object obj) {
        // The formatted object produced by JavaBeanJsonUtils is turned into text by calling its
        // toString.
        return (defaultConverter.toFormatedObject(obj)).toString();
    }

    /**
     * 将JSON格式的字符串转换成类{@code elementClass}的对象。
     *
     * @param jsonStr      JSON格式的字符串。
     * @param elementClass 转换目标类。
     * @return 转换结果对象。
     */
    public static <T> T parseJson(String jsonStr, Class<T> elementClass)
            throws JSONException {
        return defaultConverter.to(jsonStr, elementClass);
    }

    /**
     * 将JSON格式的字符串转换成集合对象。
     *
     * @param jsonStr      JSON格式的字符串。
     * @param elementClass 待处理{@code jsonStr}的并且存储到集合中的对象类。
     * @return 转换结果集合。
     */
    public static <T> List<T> parseJsonToList(String jsonStr, Class<T> elementClass) throws JSONException {
        return defaultConverter.toList(jsonStr, elementClass);
    }

    /**
     * 添加编码解析器
     *
     * @param encoderResolver
     */
    public static void addEncoderResolver(JsonEncoderResolver encoderResolver) {
        // The null check comes first, so neither helper ever receives a null resolver.
        if (encoderResolver == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "resolver"));
        }
        // Registering with both helpers keeps the FastJson path and the JavaBean path consistent.
        JavaBeanJsonUtils.addEncoderResolver(encoderResolver);
        FastJsonUtils.addEncoderResolver(encoderResolver);
    }

    /**
     * 添加解码解析器
     *
     * @param decoderResolver
     */
    public static void addDecoderResolver(JsonDecoderResolver decoderResolver) {
        if (decoderResolver == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "resolver"));
        }
        JavaBeanJsonUtils.addDecoderResolver(decoderResolver);
        FastJsonUtils.addDecoderResolver(decoderResolver);
    }

    /**
     * 判断对象是否是自定义枚举
     *
     * @param obj 目标对象。
     * @return 如果{@code obj}是枚举类型的对象则返回true，否则返回false
     */
    public static boolean isCustomEnum(Object obj) {
        // A class counts as a custom enum when one of its public fields, including inherited ones,
        // is static and final and has exactly the object's runtime class as its type. For example,
        // a class Color with public static final Color RED qualifies. The loop continues after a
        // match, but only whether any field matched affects the result.
        boolean isEnum = false;
        if (obj != null) {
            // 存在与自身类型相同的static final公共字段即视为自定义枚举
            Field[] objFields = obj.getClass().getFields();
            if (objFields != null && objFields.length > 0) {
                for (Field f : objFields) {
                    Class filedType = f.getType();
                    int fid = f.getModifiers();
                    if (obj.getClass().equals(filedType) && Modifier.isStatic(fid) && Modifier.isFinal(fid)) {
                        isEnum = true;
                    }
                }
            }
        }
        return isEnum;
    }

    public Object toFormatedObject(Object obj) {
        return javaBeanJsonUtils.toFormatedObject(obj);
    }

    /**
     * 将JSON格式的字符串转化为JavaBean。
     *
     * @param jsonStr 目标字符串。不要求必须是JSON格式的字符串。
     * @param clazz   转换的目标对象类
     * @return 字符串对应的类的对象。
     * @throws JSONException 解码失败时抛出。
     */
    @SuppressWarnings("unchecked")
    public <T> T to(String jsonStr, Class<T> clazz) throws JSONException {
        return (T) toObject(jsonStr, clazz);
    }

    /**
     * 将JSON格式的字符串转入到类{@code clazz}的对象中。
     *
     * @param jsonStr 待解析的JSON格式的字符串。不要求必须是JSON格式的字符串。
     * @param clazz   {@code jsonStr}转换的目标对象类。
     * @return 转换结果对象。
     * @throws JSONException 解码失败时抛出。
     */
    public <T> T toObject(String jsonStr, Class<T> clazz) throws JSONException {
        // Class.cast rejects boxed values for primitive targets, so primitive targets use an
        // unchecked cast instead; toObject("5", int.class) returns an Integer 5.
        Object obj = toObject(jsonStr, clazz, null);
        return clazz.isPrimitive() ? (T) obj : clazz.cast(obj);
    }

    /**
     * 将JSON格式的字符串右转换成指定类型的集合。
     *
     * @param jsonStr      待解析的JSON格式的字符串。
     * @param elementClass 转换目标类。
     * @return 转换结果集合。
     */
    public <T> List<T> toList(String jsonStr, Class<T> elementClass) throws JSONException {
        // Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
        // empty or whitespace-only text.
        Validate.notBlank(jsonStr, ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "jsonStr"));
        Validate.notNull(elementClass, ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "elementClass"));
        List<T> result = new ArrayList<T>();
        JSONArray jsonArr = new JSONArray(jsonStr);
        T element;
        // A JSON null element becomes a null list entry. Any other element's text goes through
        // toObject with no settings, so each element is decoded the same way as a single value.
        for (int i = 0; i < jsonArr.length(); i++) {
            if (JSONObject.NULL.equals(jsonArr.get(i))) {
                result.add(null);
            } else {
                element = toObject(jsonArr.getString(i), elementClass);
                result.add(element);
            }
        }
        return result;
    }


    /**
     * 将符合JSON格式的字符串转换成T对象集合。
     *
     * @param jsonStr      待解析的JSON格式的字符串。
     * @param elementClass T类对象
     * @return 转换结果集合。
     */
    public <T> Set<T> toSet(String jsonStr, Class<T> elementClass)
            throws IllegalArgumentException, JSONException {
        // LinkedHashSet keeps the elements in array order, accepts any element class and holds
        // the null entry added below.
        Set<T> result = new LinkedHashSet<T>();
        T element = null;

        // Unlike toList, an empty string passes these checks and reaches the JSONArray
        // constructor, which throws JSONException.
        if (jsonStr == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "jsonStr"));
        }

        if (elementClass == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "elementClass"));
        }

        // Follows the same element loop as toList. Elements that are equal collapse into one
        // entry, and the first occurrence keeps its position.
        JSONArray jsonArr = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArr.length(); i++) {
            if (JSONObject.NULL.equals(jsonArr.get(i))) {
                result.add(null);
            } else {
                element = toObject(jsonArr.getString(i), elementClass);
                result.add(element);
            }
        }
        return result;
    }

    /**
     * 从符合JSON格式的字符串中获取指定属性的值并放入到一个Map对象中。
     *
     * @param jsonStr   JSON格式的字符串。如果{@code jsonStr}不符合JSON格式将导致异常并返回空Map对象。
     * @param propNames 指定属性的名字的集合。
     * @return 转化结果Map。
     */
    public Map<String, Object> toMap(String jsonStr, Map<String, Class> propNames) {
        // Any exception, whether from invalid JSON or from decoding a value, is logged and
        // swallowed. The map filled so far is then returned, so if the second key fails, the first
        // key's value remains.
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The JSON is parsed before this check, so invalid text is still logged even when no
            // properties are requested.
            if (propNames == null || propNames.size() <= 0) {
                return result;
            }

            Iterator<Map.Entry<String, Class>> iter;
            for (iter = propNames.entrySet().iterator(); iter != null && iter.hasNext(); ) {
                Map.Entry<String, Class> entry = iter.next();
                String key = entry.getKey();
                Class clazz = entry.getValue();
                // Entries with a null class are skipped. Keys missing from the JSON are left out
                // of the result, while a JSON null maps the key to null.
                if (clazz != null) {
                    if (jsonObj.has(key)) {
                        Object obj = jsonObj.get(key);
                        if (JSONObject.NULL.equals(obj)) {
                            result.put(key, null);
                        } else {
                            // A nested value is decoded from its text; for example, {"a":{"x":1}}
                            // requested as a→Point decodes "{\"x\":1}" into a Point.
                            result.put(key, toObject(obj.toString(), clazz));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e.getCause());
        }
        return result;
    }

    /**
     * 将JSONArray转换成指定类型{@code elementType}的数组对象。
     *
     * @param jsonArr     JSONArray对象。
     * @param elementType 目标数组的元素类型。
     * @return 目标数组对象。
     * @throws JSONException 解码失败时抛出。
     */
    public Object toArray(JSONArray jsonArr, Class elementType) throws JSONException {
        Object resultArr = null;
        // A null argument gives null, while an empty JSON array gives a zero-length array rather
        // than null.
        if (jsonArr == null || elementType == null) {
            return resultArr;
        }
        try {
            if (jsonArr.length() > 0) {
                resultArr = Array.newInstance(elementType, jsonArr.length());
                for (int i = 0; i < jsonArr.length(); i++) {
                    if (JSONObject.NULL.equals(jsonArr.get(i))) {
                        continue;
                    }
                    if (elementType.equals(int.class)) {
                        Array.setInt(resultArr, i, jsonArr.getInt(i));
                    } else if (elementType.equals(short.class)) {
                        // The narrowing casts truncate, so 300 stored as a byte becomes 44 (300 -
                        // 256).
                        Array.setShort(resultArr, i, (short) jsonArr.getInt(i));
                    } else if (elementType.equals(byte.class)) {
                        Array.setByte(resultArr, i, (byte) jsonArr.getInt(i));
                    } else if (elementType.equals(char.class)) {
                        // An element holding an empty string leaves the default char in place.
                        String str = jsonArr.getString(i);
                        if (str != null && !str.equals("")) {
                            Array.setChar(resultArr, i, str.trim().charAt(0));
                        }
                    } else if (elementType.equals(boolean.class)) {
                        Array.setBoolean(resultArr, i, jsonArr.getBoolean(i));
                    } else if (elementType.equals(long.class)) {
                        Array.setLong(resultArr, i, jsonArr.getLong(i));
                    } else if (elementType.equals(float.class)) {
                        Array.setFloat(resultArr, i, (float) jsonArr.getDouble(i));
                    } else if (elementType.equals(double.class)) {
                        Array.setDouble(resultArr, i, jsonArr.getDouble(i));
                    } else if (elementType.equals(String.class)) {
                        Array.set(resultArr, i, jsonArr.isNull(i) ? null : jsonArr.getString(i));
                    } else if (elementType.isEnum()) {  //枚举类型
                        Object obj = jsonArr.get(i);
                        Enum aEnum = Enum.valueOf(elementType, jsonArr.getString(i));

                        Array.set(resultArr, i, aEnum);
                    } else {
                        // Any other element type is decoded recursively from the element's JSON
                        // text through toObject.
                        Array.set(resultArr, i, toObject(jsonArr.get(i).toString(), elementType));
                    }
                }
            } else {
                resultArr = Array.newInstance(elementType, 0);
            }

        } catch (JSONException e1) {
            logger.warn(e1.getMessage(), e1.getCause());
            throw e1;
        }
        return resultArr;
    }

    /**
     * 使用JavaBeanJsonUtils对字符串进行通用对象解码。
     *
     * @param jsonStr
     * @param clazz
     * @param settings
     * @return
     * @throws JSONException
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> clazz, DecoderSetting settings) throws JSONException {
        return commonObjectDecoder(jsonStr, clazz, null, settings);
    }

    /**
     * 使用JavaBeanJsonUtils对字符串进行通用对象解码，{@code excludes}中的字段不参与解码。
     *
     * @param jsonStr
     * @param clazz
     * @param excludes
     * @param settings
     * @return
     * @throws JSONException
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> clazz, Set<String> excludes, DecoderSetting settings) throws JSONException {
        // Each call uses a fresh JavaBeanJsonUtils together with this instance's typeRestricts.
        // Fields named in excludes are left for the caller to fill.
        if (jsonStr == null) {
            return null;
        }

        if (clazz == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "targetClass"));
        }

        return new JavaBeanJsonUtils().commonObjectDecoder(jsonStr, clazz, excludes, settings, typeRestricts);
    }

    /**
     * The field map for a type is created on first use. A second restrict for the same type and
     * field replaces the first. After any call, this instance routes every decode through
     * JavaBeanJsonUtils.
     */
    public void addTypeRestrict(Class<?> type, String fieldName, FieldInfo restrict) {
        if (type == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "type"));
        }
        if (fieldName == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "fieldName"));
        }
        if (restrict == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "restrict"));
        }
        Map<String, FieldInfo> fieldMap;
        if (typeRestricts.containsKey(type)) {
            fieldMap = typeRestricts.get(type);
        } else {
            fieldMap = new ConcurrentHashMap<String, FieldInfo>();
            typeRestricts.put(type, fieldMap);
        }

        fieldMap.put(fieldName, restrict);
    }

    /**
     * 对Json字符串中字符型的字符进行转化，解码方法。
     *
     * @param str 待转化的字符串。
     * @return 转化结果。
     */
    protected String specialCharConverter(String str) {
        // The order of replacements matters: "%26gt;" must be handled before "%25", or it would be
        // turned into "&gt;" first. Example: "a%26lt;b%25" gives "a<b%".
        return str.replace("%26gt;", ">").replace("%26lt;", "<").replace("%25", "%").replace("&gt;", ">").replace("&lt;", "<");
    }

    /**
     * 字符串与值转换，预处理方法。
     *
     * @param value
     * @return
     */
    private Object toJsonValue(Object value) {
        // A null value becomes JSONObject.NULL, and simple value types are returned as they are.
        // Custom enums without a fixed encoder become their toString. Anything else is encoded by
        // FastJsonUtils and parsed back into a JSONArray or JSONObject.
        Object jsonValue = null;
        try {
            if (value == null) {
                jsonValue = JSONObject.NULL;
            } else {
                // 基础类型在这一步可以提前结束
                if (isEncapsulation(value.getClass())) {
                    return value;
                } else if (JsonConverter.isCustomEnum(value) &&
                        !javaBeanJsonUtils.hasFixedEncoderResolver(value)) {
                    return value.toString();
                }
                String temp = fastJsonUtils.toJson(value);
                if (temp != null) {
                    jsonValue = toJsonContainer(temp, value.getClass());
                }
            }
        } catch (Exception e) {
            // The first failure for each class is logged at debug level, and the method returns
            // null for that value.
            if (!loggedClassNames.contains(value.getClass().getName())) {
                loggedClassNames.add(value.getClass().getName());
                logger.debug(resourceManager.getMessage(FORMAT_EXCEPTION_KEY, value.getClass().getName(), e.getMessage()));
            }
        }
        return jsonValue;
    }

    /**
     * 根据Class是数组还是集合，自动转成{@link JSONArray}或{@link JSONObject}。
     * <br/> 出现异常返回null
     *
     * @return
     */
    private Object toJsonContainer(String jsonStr, Class<?> clazz) {
        try {
            // Arrays, Iterables and Iterators become a JSONArray, and everything else becomes a
            // JSONObject. Text that fails to parse makes the method return null.
            if (Iterable.class.isAssignableFrom(clazz) || Iterator.class.isAssignableFrom(clazz) || clazz.isArray()) {
                return new JSONArray(jsonStr);
            } else {
                return new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            // 无法转换时返回null
        }
        return null;
    }

    /**
     * 一个指定目标类别的解码的统一方法。
     * <p/>
     * 封装类型直接转换，其他类型采用{@link FastJsonUtils#fromJson(String, Class)}解码，失败时改用JavaBeanJsonUtils解码。
     *
     * @param jsonStr 待解析的JSON格式的字符串。不要求必须是JSON格式的字符串。
     * @param clazz   转换目标类。
     * @return 转换结果。
     */
    private <T> T decodeWithFastJson(String jsonStr, Class<T> clazz) throws JSONException {
        // decode with FastJson.
        Object resultObj = null;
        // Escaped characters are restored before both the direct conversion and the FastJson
        // decode; for example, "a%26lt;b" as a String target gives "a<b".
        String convertedStr = specialCharConverter(jsonStr);
        if (JsonConverter.isEncapsulation(clazz)) {
            return (T) getEncapsulation(convertedStr, clazz);
        }
        try {
            // Only JSONException triggers the fallback. The fallback receives the original
            // jsonStr, not convertedStr, and any other exception propagates.
            resultObj = fastJsonUtils.fromJson(convertedStr, clazz);
        } catch (JSONException exception) {
            logger.debug(
                    "FastJson cause an Exception when parse String : "
                            + jsonStr + " , the exception is " + exception.getMessage() + " .",
                    exception);
            // if FastJsonUtils fail to parse the string, try using the JavaBeanJsonUtils to get object
            resultObj = new JavaBeanJsonUtils().toObject(jsonStr, clazz);
        }
        return (T) resultObj;

    }


    /**
     * Central decode step: null text gives null, and a null class is rejected before any path is
     * chosen.
     */
    public Object toObject(String jsonStr, Class clazz, DecoderSetting settings) throws JSONException {
        if (jsonStr == null) {
            return null;
        }

        if (clazz == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, "targetClass"));
        }

        Object result = null;
        // 若settings不为空或者typeRestrics有类型定义则使用JavaBeanJsonUtils 处理
        if (settings != null || typeRestricts.size() > 0) {
            // The "null" and empty checks below do not apply on this path; the raw text goes
            // straight to JavaBeanJsonUtils.
            result = new JavaBeanJsonUtils().toObject(jsonStr, clazz, settings, typeRestricts);
        } else {
            // Both an empty string and the literal "null" decode to null before the enum or
            // FastJson step.
            if (jsonStr.equals("null") || StringUtils.isEmpty(jsonStr)) {
                return null;
            }
            // The converted text must match a constant name exactly, so "RED" gives Color.RED. Any
            // other text makes Enum.valueOf throw IllegalArgumentException.
            if (Enum.class.isAssignableFrom(clazz)) {
                String value = specialCharConverter(jsonStr);
                result = Enum.valueOf(clazz, value);
            } else {
                result = decodeWithFastJson(jsonStr, clazz);
            }
        }
        return result;

    }

    /**
     * Holds a field's declared type and its element types. Instances are carried in typeRestricts
     * into JavaBeanJsonUtils decoding.
     */
    public static class FieldInfo {
        public Class<?> type;

        public Class<?>[] elementTypes;
    }
}
