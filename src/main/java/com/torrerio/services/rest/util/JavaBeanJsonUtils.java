/*
 * Converts between org.json values and Java objects by reflection. Encoding walks the object graph
 * recursively and tracks the objects on the current path in an identity map, so a cycle becomes
 * JSON null. Decoding parses the text once; decodeValue then dispatches on the target class and
 * recurses into arrays, collections, maps and beans, with a Context carrying settings and
 * per-class field type restrictions through the whole call. Registered resolvers live in static
 * lists shared by all instances and are consulted before the built-in rules in both directions.
 */
package com.torrerio.services.rest.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 与 Java 对象的通用编解码（基于反射）。
 * <ul>
 * <li>编码：有公共实例字段的类按公共字段（transient 除外）编码，否则按 getXxx/isXxx 编码；枚举编码为常量名，
 * byte[] 与 BufferedImage（PNG）编码为 Base64 字符串，数组与集合为 JSONArray，Map 为 JSONObject，null 为 JSON null。</li>
 * <li>解码：按目标类型的公共字段、setter 或其它实例字段逐个赋值，未知的键忽略；字段类型可用
 * {@link JsonConverter.FieldInfo} 按“类型→字段名”限定（例如声明为父类的字段解码为子类）。</li>
 * <li>注册的编码/解码解析器（全局共享）优先处理它们声明能处理的类型。</li>
 * </ul>
 */
public class JavaBeanJsonUtils {

    /**
     * Static copy-on-write lists shared by every instance, so a registration from one thread is
     * seen by encoders and decoders in others; lookup takes the first resolver that accepts a
     * class, so registration order decides which one wins.
     */
    private static final List<JsonEncoderResolver> ENCODER_RESOLVERS = new CopyOnWriteArrayList<JsonEncoderResolver>();
    private static final List<JsonDecoderResolver> DECODER_RESOLVERS = new CopyOnWriteArrayList<JsonDecoderResolver>();

    public JavaBeanJsonUtils() {
    }

    /**
     * 注册给出的解析器后创建。
     */
    public JavaBeanJsonUtils(Map<String, JsonEncoderResolver> encoderResolvers,
            Map<String, JsonDecoderResolver> decoderResolvers) {
        // Only the map values are registered and the keys are ignored; the resolvers stay
        // registered globally after this instance is gone.
        if (encoderResolvers != null) {
            for (JsonEncoderResolver resolver : encoderResolvers.values()) {
                addEncoderResolver(resolver);
            }
        }
        if (decoderResolvers != null) {
            for (JsonDecoderResolver resolver : decoderResolvers.values()) {
                addDecoderResolver(resolver);
            }
        }
    }

    /**
     * 注册编码解析器；同一个类的解析器只注册一次。
     */
    public static void addEncoderResolver(JsonEncoderResolver resolver) {
        // Deduplicated by exact runtime class, not by equals: a second instance of a registered
        // resolver class is dropped even if it is configured differently, a subclass counts as a
        // new class, and null is ignored.
        if (resolver != null && !containsClass(ENCODER_RESOLVERS, resolver)) {
            ENCODER_RESOLVERS.add(resolver);
        }
    }

    /**
     * 注册解码解析器；同一个类的解析器只注册一次。
     */
    public static void addDecoderResolver(JsonDecoderResolver resolver) {
        if (resolver != null && !containsClass(DECODER_RESOLVERS, resolver)) {
            DECODER_RESOLVERS.add(resolver);
        }
    }

    private static boolean containsClass(List<?> list, Object item) {
        for (Object o : list) {
            if (o.getClass().equals(item.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有注册的编码解析器处理该对象的类型。
     */
    public boolean hasFixedEncoderResolver(Object obj) {
        // Null is never resolvable, and only the registered encoders are consulted, not the
        // built-in rules.
        return obj != null && findEncoder(obj.getClass()) != null;
    }

    /**
     * 把 JSON 文本解码为 type 类型的对象。
     */
    public static Object parseJson(String json, Class type) throws JSONException {
        // A fresh instance still sees all globally registered resolvers, so this decodes exactly
        // as toObject does.
        return new JavaBeanJsonUtils().toObject(json, type);
    }

    // ------------------------------------------------------------------ encoding

    /**
     * 把对象转为 JSONObject、JSONArray、字符串、数值、布尔值或 {@link JSONObject#NULL}。
     */
    public Object toFormatedObject(Object obj) {
        try {
            // Each call starts with an empty path map; encoding errors come back as
            // IllegalArgumentException because this method declares no checked exception.
            return encode(obj, new IdentityHashMap<Object, Boolean>());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private Object encode(Object obj, IdentityHashMap<Object, Boolean> path) throws JSONException {
        if (obj == null || obj == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        Class<?> cls = obj.getClass();
        JsonEncoderResolver resolver = findEncoder(cls);
        // A resolver gets the first say even for strings and numbers; if it returns null, encoding
        // continues with the built-in rules below as if no resolver had matched.
        if (resolver != null) {
            Object formated = resolver.toFormatedObject(obj);
            if (formated != null) {
                return formated;
            }
        }
        // Values org.json writes natively are returned unchanged; floats and doubles are kept out
        // of this list for the NaN check below.
        if (obj instanceof JSONObject || obj instanceof JSONArray || obj instanceof String || obj instanceof Boolean
                || obj instanceof Integer || obj instanceof Long || obj instanceof Short || obj instanceof Byte
                || obj instanceof BigDecimal || obj instanceof BigInteger) {
            return obj;
        }
        if (obj instanceof Float || obj instanceof Double) {
            // Floats are widened to double, so 0.1f is written as 0.10000000149011612; infinity is
            // written as the string "Infinity" or "-Infinity".
            double d = ((Number) obj).doubleValue();
            // JSON 没有 NaN 与无穷大，写成字符串
            return Double.isNaN(d) || Double.isInfinite(d) ? String.valueOf(d) : Double.valueOf(d);
        }
        if (obj instanceof Character) {
            return obj.toString();
        }
        // Enums are written by constant name, which toEnum matches when decoding.
        if (obj instanceof Enum) {
            return ((Enum<?>) obj).name();
        }
        if (JsonConverter.isCustomEnum(obj)) {
            return obj.toString();
        }
        // A byte array becomes one Base64 string rather than a JSON array of numbers; decodeValue
        // reverses this for byte[] targets.
        if (obj instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) obj);
        }
        if (obj instanceof BufferedImage) {
            return encodeImage((BufferedImage) obj);
        }
        // Dates become epoch milliseconds; decoding turns a number back into Date or into a Date
        // subclass that has a long constructor.
        if (obj instanceof Date) {
            return ((Date) obj).getTime();
        }
        if (obj instanceof Class) {
            return ((Class<?>) obj).getName();
        }
        // The map holds only the objects on the current recursion path, compared by identity, and
        // the finally block removes each one on the way out; an object reached twice through
        // separate branches is therefore encoded both times, and only a reference back to an
        // ancestor becomes null.
        if (path.containsKey(obj)) {
            // 循环引用：第二次遇到时写 null
            return JSONObject.NULL;
        }
        path.put(obj, Boolean.TRUE);
        try {
            // Covers primitive and object arrays alike through java.lang.reflect.Array; byte[]
            // never gets here because it was turned into Base64 above.
            if (cls.isArray()) {
                JSONArray array = new JSONArray();
                int length = Array.getLength(obj);
                for (int i = 0; i < length; i++) {
                    array.put(encode(Array.get(obj, i), path));
                }
                return array;
            }
            if (obj instanceof Iterable) {
                JSONArray array = new JSONArray();
                for (Object item : (Iterable<?>) obj) {
                    array.put(encode(item, path));
                }
                return array;
            }
            // Keys become strings, enums by name and others by String.valueOf, so a null key
            // becomes "null"; keys with the same string form, such as Integer 1 and String "1",
            // collide and the later entry overwrites the earlier one.
            if (obj instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                    Object key = entry.getKey();
                    String name = key instanceof Enum ? ((Enum<?>) key).name() : String.valueOf(key);
                    json.put(name, encode(entry.getValue(), path));
                }
                return json;
            }
            return encodeBean(obj, path);
        } finally {
            path.remove(obj);
        }
    }

    /**
     * Public fields win outright: if the class has even one public, non-static, non-transient
     * field, its getters are ignored and only those fields are written; otherwise every getter
     * accepted by propertyOfGetter is written.
     */
    private JSONObject encodeBean(Object bean, IdentityHashMap<Object, Boolean> path) throws JSONException {
        JSONObject json = new JSONObject();
        List<Field> fields = publicFields(bean.getClass());
        if (!fields.isEmpty()) {
            for (Field field : fields) {
                try {
                    json.put(field.getName(), encode(field.get(bean), path));
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.getMessage());
                }
            }
            return json;
        }
        // getMethods includes inherited public methods; getClass drops out because it is declared
        // on Object.
        for (Method getter : bean.getClass().getMethods()) {
            String name = propertyOfGetter(getter);
            if (name == null) {
                continue;
            }
            try {
                // A getter that throws arrives as a reflective exception and is rethrown as
                // JSONException prefixed with the property name.
                json.put(name, encode(getter.invoke(bean), path));
            } catch (ReflectiveOperationException e) {
                throw new JSONException(name + ": " + e.getMessage());
            }
        }
        return json;
    }

    private static List<Field> publicFields(Class<?> cls) {
        List<Field> result = new ArrayList<Field>();
        // getFields returns public fields including inherited ones; static and transient ones are
        // left out here.
        for (Field field : cls.getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                result.add(field);
            }
        }
        return result;
    }

    /**
     * Maps a getter to its property name: getMapName gives mapName, isCacheEnable returning
     * boolean gives cacheEnable, isReady returning String gives null, and a method named just get
     * gives null. Methods with parameters or a void result never qualify. Only the first letter is
     * lowered, so getURL gives uRL.
     */
    private static String propertyOfGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String property = null;
        if (name.startsWith("get") && name.length() > 3) {
            property = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            property = name.substring(2);
        }
        if (property == null) {
            return null;
        }
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    /**
     * PNG bytes in Base64; decodeImage reads them back through ImageIO.
     */
    private static String encodeImage(BufferedImage image) throws JSONException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    private static JsonEncoderResolver findEncoder(Class<?> cls) {
        for (JsonEncoderResolver resolver : ENCODER_RESOLVERS) {
            if (resolver.canEncoder(cls)) {
                return resolver;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ decoding

    public Object toObject(String json, Class type) throws JSONException {
        // Decodes with no settings and no field type restrictions.
        return toObject(json, type, null, null);
    }

    /**
     * 把 JSON 文本解码为 type 类型的对象；settings 传给解码解析器，typeRestricts 限定各类型字段的解码类型。
     */
    public Object toObject(String json, Class type, DecoderSetting settings,
            Map<Class<?>, Map<String, JsonConverter.FieldInfo>> typeRestricts) throws JSONException {
        // Null text or a null type yields null rather than an exception.
        if (json == null || type == null) {
            return null;
        }
        Context ctx = new Context(settings, typeRestricts);
        // useResolver true lets a resolver registered for type itself decode the whole text.
        return decodeText(json, type, ctx, true, null);
    }

    /**
     * 按反射逐个字段解码 type（不经过 type 自己的解码解析器，解析器可以借此解码对象的其余部分）；
     * excludes 中的键不解码。
     */
    @SuppressWarnings("unchecked")
    public <T> T commonObjectDecoder(String json, Class<T> type, Set<String> excludes, DecoderSetting settings,
            Map<Class<?>, Map<String, JsonConverter.FieldInfo>> typeRestricts) throws JSONException {
        if (json == null || type == null) {
            return null;
        }
        Context ctx = new Context(settings, typeRestricts);
        // useResolver false skips any resolver for type itself and forces bean decoding, so the
        // text must be a JSON object; resolvers still apply to nested values, which lets a
        // resolver call this for the fields it does not handle without recursing into itself.
        return (T) decodeText(json, type, ctx, false, excludes);
    }

    private Object decodeText(String json, Class<?> type, Context ctx, boolean useResolver, Set<String> excludes)
            throws JSONException {
        // The trimmed text only decides the value's shape; resolvers and unquoted String results
        // receive the original text.
        String text = json.trim();
        if (type == String.class) {
            // A quoted string is unescaped, so "a\"b" becomes a"b; unquoted text is returned as
            // given, surrounding spaces included.
            return text.startsWith("\"") ? new JSONTokener(text).nextValue().toString() : json;
        }
        // Empty text or a literal null gives the primitive default, such as 0 for int or false for
        // boolean, and null for reference types.
        if (text.isEmpty() || "null".equals(text)) {
            return type.isPrimitive() ? defaultValue(type) : null;
        }
        if (useResolver) {
            JsonDecoderResolver resolver = findDecoder(type);
            if (resolver != null) {
                // The resolver receives the untrimmed original text.
                return resolver.toObject(json, type, ctx.settings);
            }
        }
        Object value;
        // Text not starting with a brace, bracket or quote stays a string, so a top-level number
        // reaches toSimple as text: "3.9" for int becomes Double 3.9 and then 3.
        if (text.startsWith("{") || text.startsWith("[") || text.startsWith("\"")) {
            value = new JSONTokener(text).nextValue();
        } else {
            value = text;
        }
        // Only commonObjectDecoder reaches this branch, since toObject passes useResolver true and
        // no excludes; it insists on a JSON object and fills the bean directly.
        if (excludes != null || !useResolver) {
            if (!(value instanceof JSONObject)) {
                throw new JSONException("A JSON object is expected for " + type.getName() + ": " + json);
            }
            return decodeBean((JSONObject) value, type, ctx, excludes);
        }
        // The class stands in for its generic type here, so a top-level List or Map has no element
        // type: typeArgument yields Object and the elements come back as plain Maps, Lists and
        // JSON values.
        return decodeValue(value, type, type, null, ctx);
    }

    private Object decodeValue(Object value, Class<?> type, Type generic, Class<?>[] elementTypes, Context ctx)
            throws JSONException {
        // JSON null becomes the primitive default or null.
        if (value == null || JSONObject.NULL.equals(value)) {
            return type.isPrimitive() ? defaultValue(type) : null;
        }
        // The resolver receives value.toString(): JSON text for objects and arrays, but the bare
        // content without quotes for strings, so it must accept both forms.
        JsonDecoderResolver resolver = findDecoder(type);
        if (resolver != null) {
            return resolver.toObject(value.toString(), type, ctx.settings);
        }
        // Object targets get plain Java structures through toPlain.
        if (type == Object.class) {
            return toPlain(value);
        }
        // Any value converts to String: the number 5 gives "5", an object gives its JSON text.
        if (type == String.class) {
            return value.toString();
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type == Character.class) {
            return toSimple(value, type);
        }
        if (type.isEnum()) {
            return toEnum(value, type);
        }
        // Only a Base64 string decodes here; a JSON array of numbers falls through to the array
        // branch and is decoded element by element.
        if (type == byte[].class && value instanceof String) {
            return Base64.getDecoder().decode((String) value);
        }
        if (BufferedImage.class.isAssignableFrom(type)) {
            return decodeImage(value.toString());
        }
        // Only numeric values count as dates, and a Date subclass needs a public constructor
        // taking long. A date written as a string falls through and fails at the JSON object check
        // below.
        if (Date.class.isAssignableFrom(type) && value instanceof Number) {
            long time = ((Number) value).longValue();
            if (type == Date.class) {
                return new Date(time);
            }
            try {
                return type.getConstructor(long.class).newInstance(time);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new JSONException("Cannot create " + type.getName() + ": " + e);
            }
        }
        // A non-array value is wrapped into a one-element array, so 5 for int[] gives {5}. A
        // restriction's first element type overrides the declared component type.
        if (type.isArray()) {
            JSONArray array = asArray(value);
            Class<?> component = elementTypes != null && elementTypes.length > 0 ? elementTypes[0]
                    : type.getComponentType();
            Type componentGeneric = generic instanceof GenericArrayType
                    ? ((GenericArrayType) generic).getGenericComponentType() : component;
            Object result = Array.newInstance(component, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, decodeValue(array.get(i), component, componentGeneric, null, ctx));
            }
            return result;
        }
        // Element types come from the generic declaration, or from the restriction when one is
        // given; an undeclared element type decodes elements as plain values.
        if (Collection.class.isAssignableFrom(type)) {
            JSONArray array = asArray(value);
            Type elementGeneric = typeArgument(generic, 0);
            Class<?> element = elementTypes != null && elementTypes.length > 0 ? elementTypes[0]
                    : rawClass(elementGeneric);
            Collection<Object> result = newCollection(type);
            for (int i = 0; i < array.length(); i++) {
                result.add(decodeValue(array.get(i), element, elementGeneric, null, ctx));
            }
            return result;
        }
        // Keys other than Object or String are decoded from their text: for Map<Integer, String>
        // the key "3" goes through toSimple as Double 3.0 and becomes Integer 3. The value type
        // comes from the last restriction element type.
        if (Map.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONObject)) {
                throw new JSONException("A JSON object is expected for " + type.getName());
            }
            JSONObject json = (JSONObject) value;
            Class<?> keyType = rawClass(typeArgument(generic, 0));
            Type valueGeneric = typeArgument(generic, 1);
            Class<?> valueType = elementTypes != null && elementTypes.length > 0
                    ? elementTypes[elementTypes.length - 1] : rawClass(valueGeneric);
            Map<Object, Object> result = newMap(type);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object k = keyType == Object.class || keyType == String.class ? key : decodeValue(key, keyType, keyType, null, ctx);
                result.put(k, decodeValue(json.get(key), valueType, valueGeneric, null, ctx));
            }
            return result;
        }
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Cannot decode " + value + " as " + type.getName());
        }
        // Returns null rather than failing, so such a field is simply left null unless a
        // restriction names a concrete class.
        if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
            // 没有限定具体类型的抽象类型无法实例化
            return null;
        }
        return decodeBean((JSONObject) value, type, ctx, null);
    }

    private Object decodeBean(JSONObject json, Class<?> type, Context ctx, Set<String> excludes) throws JSONException {
        // Needs a no-argument constructor of any visibility.
        Object bean = newInstance(type);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (excludes != null && excludes.contains(key)) {
                continue;
            }
            // The restriction is looked up along the superclass chain of type.
            JsonConverter.FieldInfo restrict = ctx.restrict(type, key);
            Field field = findField(type, key);
            // A public field is written directly even when a setter exists; a setter is sought
            // only when the field is missing or not public, and a non-public field without a
            // setter is written through reflection. Keys with neither are skipped, so unknown JSON
            // members never cause errors.
            Method setter = field == null || !Modifier.isPublic(field.getModifiers()) ? findSetter(type, key) : null;
            if (field == null && setter == null) {
                continue;
            }
            Class<?> targetType;
            Type targetGeneric;
            if (setter != null) {
                targetType = setter.getParameterTypes()[0];
                targetGeneric = setter.getGenericParameterTypes()[0];
            } else {
                targetType = field.getType();
                targetGeneric = field.getGenericType();
            }
            Class<?>[] elementTypes = null;
            if (restrict != null) {
                // A restriction replaces the declared class, so a field declared as Layer and
                // restricted to UGCVectorLayer decodes as UGCVectorLayer; a parameterized declared
                // type is kept so its type arguments still drive element decoding.
                if (restrict.type != null) {
                    targetType = restrict.type;
                    if (!(targetGeneric instanceof ParameterizedType)) {
                        targetGeneric = restrict.type;
                    }
                }
                elementTypes = restrict.elementTypes;
            }
            // Failures while assigning, such as a type mismatch, are rethrown naming the class and
            // the key.
            Object value = decodeValue(json.get(key), targetType, targetGeneric, elementTypes, ctx);
            try {
                if (setter != null) {
                    setter.invoke(bean, value);
                } else {
                    field.set(bean, value);
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new JSONException(type.getName() + "." + key + ": " + e.getMessage());
            }
        }
        return bean;
    }

    private static Object newInstance(Class<?> type) throws JSONException {
        try {
            // setAccessible allows private constructors; a class without a no-argument
            // constructor, such as a non-static inner class, fails here.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new JSONException("Cannot create " + type.getName() + ": " + e);
        }
    }

    /**
     * 名为 name 的可赋值实例字段（公共字段优先，其次为类层次中声明的其它字段）。
     */
    private static Field findField(Class<?> type, String name) {
        // getField finds public fields including inherited ones; if that field is static or final,
        // the search goes on through the declared fields of the class and its superclasses,
        // stopping before Object.
        try {
            Field field = type.getField(name);
            if (isAssignable(field)) {
                return field;
            }
        } catch (NoSuchFieldException e) {
            // 再找非公共字段
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (isAssignable(field)) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // 继续找父类
            }
        }
        return null;
    }

    /**
     * Static and final fields are never written.
     */
    private static boolean isAssignable(Field field) {
        int mod = field.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isFinal(mod);
    }

    /**
     * Builds the setter name by capitalising the first letter, so mapName gives setMapName, and
     * takes the first public one-argument instance method with that name; an empty key has no
     * setter.
     */
    private static Method findSetter(Class<?> type, String name) {
        if (name.isEmpty()) {
            return null;
        }
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    /**
     * Lets a single value stand where an array is expected.
     */
    private static JSONArray asArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray array = new JSONArray();
        array.put(value);
        return array;
    }

    /**
     * 容器类型的第 index 个类型参数；类型本身不带参数时（如 class LayerCollection extends ArrayList&lt;Layer&gt;）
     * 从其父类型中找。找不到时为 Object。
     */
    private static Type typeArgument(Type generic, int index) {
        // For Map<String, List<Layer>> with index 1 this gives List<Layer>. A raw ArrayList only
        // yields type variables up its chain, which are skipped, so the result is Object.
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        if (generic instanceof Class) {
            for (Class<?> c = (Class<?>) generic; c != null && c != Object.class; c = c.getSuperclass()) {
                Type superType = c.getGenericSuperclass();
                if (superType instanceof ParameterizedType) {
                    Type arg = typeArgument(superType, index);
                    // Type variables and wildcards are passed over so a concrete class further up
                    // can still be found.
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                }
            }
        }
        return Object.class;
    }

    /**
     * List<Layer> gives List, ? extends Layer gives Layer, List<Layer>[] gives List[], and a type
     * variable gives Object.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return upper.length > 0 ? rawClass(upper[0]) : Object.class;
        }
        return Object.class;
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> type) throws JSONException {
        // Concrete types are built through their no-argument constructor; otherwise SortedSet gets
        // a TreeSet whose elements must be mutually comparable, another Set a LinkedHashSet
        // keeping JSON order, Queue a LinkedList, and anything else, List or Collection included,
        // an ArrayList. SortedSet is tested before Set because it is one.
        if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            return (Collection<Object>) newInstance(type);
        }
        if (SortedSet.class.isAssignableFrom(type)) {
            return new TreeSet<Object>();
        }
        if (Set.class.isAssignableFrom(type)) {
            return new LinkedHashSet<Object>();
        }
        if (Queue.class.isAssignableFrom(type)) {
            return new LinkedList<Object>();
        }
        return new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> newMap(Class<?> type) throws JSONException {
        // Same rule for maps: SortedMap gets a TreeMap and any other abstract map a LinkedHashMap.
        if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            return (Map<Object, Object>) newInstance(type);
        }
        if (SortedMap.class.isAssignableFrom(type)) {
            return new TreeMap<Object, Object>();
        }
        return new LinkedHashMap<Object, Object>();
    }

    /**
     * JSON 值转为普通 Java 值：对象为 Map，数组为 List，其余原样。
     */
    private static Object toPlain(Object value) throws JSONException {
        // Recurses so nested objects and arrays are converted too; JSON null becomes Java null.
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toPlain(json.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.get(i)));
            }
            return list;
        }
        return JSONObject.NULL.equals(value) ? null : value;
    }

    private static Object toSimple(Object value, Class<?> type) throws JSONException {
        // Text booleans follow Boolean.valueOf, so only "true" in any case gives true and "yes"
        // gives false; characters take the first character, and empty text gives '\0' or null.
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        }
        if (type == char.class || type == Character.class) {
            String s = value.toString();
            return s.isEmpty() ? (type.isPrimitive() ? Character.valueOf('\0') : null) : Character.valueOf(s.charAt(0));
        }
        String text = value.toString().trim();
        try {
            if (type == BigDecimal.class) {
                return new BigDecimal(text);
            }
            // BigInteger drops any fraction: "1e3" gives 1000 and "2.7" gives 2.
            if (type == BigInteger.class) {
                return new BigDecimal(text).toBigInteger();
            }
            // Numbers already parsed by JSONTokener are used as they are, and text is parsed as a
            // double; narrowing truncates and wraps, so "2.9" for int gives 2 and Long 3000000000
            // gives -1294967296.
            Number number = value instanceof Number ? (Number) value : Double.valueOf(text);
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                // Text for long goes through BigDecimal so values beyond double precision, such as
                // 9007199254740993, stay exact.
                return value instanceof Number ? number.longValue() : new BigDecimal(text).longValue();
            }
            if (type == double.class || type == Double.class || type == Number.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            if (type == short.class || type == Short.class) {
                return number.shortValue();
            }
            if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
        } catch (NumberFormatException e) {
            throw new JSONException("Not a number: " + text);
        }
        // Other Number subclasses, such as AtomicInteger, end in this error.
        throw new JSONException("Unsupported type " + type.getName());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object toEnum(Object value, Class<?> type) throws JSONException {
        // A number is taken as an ordinal, so 10 for Unit gives DEGREE and 2.7 gives ordinal 2; an
        // out-of-range number then fails the name search. Names match exactly first, then ignoring
        // case, so "meter" gives METER.
        Object[] constants = type.getEnumConstants();
        if (value instanceof Number) {
            int ordinal = ((Number) value).intValue();
            if (ordinal >= 0 && ordinal < constants.length) {
                return constants[ordinal];
            }
        }
        String name = value.toString().trim();
        for (Object constant : constants) {
            if (((Enum) constant).name().equals(name)) {
                return constant;
            }
        }
        for (Object constant : constants) {
            if (((Enum) constant).name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        throw new JSONException("No constant " + name + " in " + type.getName());
    }

    private static BufferedImage decodeImage(String base64) throws JSONException {
        try {
            // ImageIO.read returns null when no reader recognises the bytes, so an unreadable
            // image decodes to null rather than an error.
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64.trim())));
        } catch (IOException | IllegalArgumentException e) {
            throw new JSONException("Not a Base64 image: " + e.getMessage());
        }
    }

    private static Object defaultValue(Class<?> type) {
        // A one-element array of a primitive type holds that type's default: 0, false or '\0'.
        return Array.get(Array.newInstance(type, 1), 0);
    }

    private static JsonDecoderResolver findDecoder(Class<?> type) {
        for (JsonDecoderResolver resolver : DECODER_RESOLVERS) {
            if (resolver.canDecoder(type)) {
                return resolver;
            }
        }
        return null;
    }

    /**
     * 一次解码的设置与字段类型限定。
     */
    private static final class Context {
        final DecoderSetting settings;
        final Map<Class<?>, Map<String, JsonConverter.FieldInfo>> restricts;

        Context(DecoderSetting settings, Map<Class<?>, Map<String, JsonConverter.FieldInfo>> restricts) {
            this.settings = settings;
            this.restricts = restricts;
        }

        JsonConverter.FieldInfo restrict(Class<?> type, String field) {
            if (restricts == null || restricts.isEmpty()) {
                return null;
            }
            // Walks the superclass chain, so restrictions registered for a base class apply to its
            // subclasses; the nearest class that names the field wins, and interfaces are never
            // consulted.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                Map<String, JsonConverter.FieldInfo> fields = restricts.get(c);
                if (fields != null && fields.containsKey(field)) {
                    return fields.get(field);
                }
            }
            return null;
        }
    }
}
