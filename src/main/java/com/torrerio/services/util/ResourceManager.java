/*
 * Looks up localized message patterns in a ResourceBundle and fills in arguments with
 * MessageFormat. When the bundle cannot be loaded, it keeps a null bundle and every lookup falls
 * back to the key text. That lets instances, including the shared commontypes one, be built at any
 * time without throwing.
 */
package com.torrerio.services.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 按资源包名读取本地化消息。资源包不存在、或其中没有某个键时，返回键本身（后跟各参数），从不返回 null，
 * 所以在静态初始化里创建也不会失败。
 */
public class ResourceManager {

    private static final String COMMONTYPES_BUNDLE = "com.torrerio.services.components.commontypes.commontypes";
    /**
     * Created lazily on first request and then reused by all later callers.
     */
    private static volatile ResourceManager commontypesResource;

    private final ResourceBundle bundle;

    public ResourceManager(String baseName) {
        ResourceBundle b = null;
        try {
            // Uses the JVM default locale once, at construction; a later locale change does not
            // affect this instance.
            b = ResourceBundle.getBundle(baseName, Locale.getDefault());
        } catch (MissingResourceException | NullPointerException e) {
            // 没有资源包时按键名输出
        }
        this.bundle = b;
    }

    /**
     * commontypes 资源。
     */
    public static ResourceManager getCommontypesResource() {
        if (commontypesResource == null) {
            commontypesResource = new ResourceManager(COMMONTYPES_BUNDLE);
        }
        return commontypesResource;
    }

    /**
     * 以枚举常量名为键取消息。
     */
    public String getMessage(Enum<?> key, Object... args) {
        return getMessage(key == null ? null : key.name(), args);
    }

    /**
     * 取键对应的消息，并用 {@link MessageFormat} 填入参数。
     */
    public String getMessage(String key, Object... args) {
        String pattern = null;
        // containsKey is checked first, so a missing key takes the fallback path instead of
        // throwing MissingResourceException from getString.
        if (bundle != null && key != null && bundle.containsKey(key)) {
            pattern = bundle.getString(key);
        }
        if (pattern == null) {
            // Fallback text: for key "A" with args 1 and 2 the result is "A 1 2"; a null key gives
            // "null" followed by the args.
            StringBuilder sb = new StringBuilder(String.valueOf(key));
            if (args != null) {
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
            }
            return sb.toString();
        }
        // With no arguments the raw pattern is returned, so MessageFormat quoting and braces are
        // only processed when arguments are given.
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
