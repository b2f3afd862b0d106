/*
 * Loads the commontypes message bundle once for the default locale and formats messages from it,
 * falling back to the key and its arguments when the bundle or the key is absent.
 */
package com.torrerio.services.components.commontypes.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * commontypes 包的消息资源。资源包 com.torrerio.services.components.commontypes.commontypes 不存在或缺少某个键时，
 * 返回键本身（后跟参数），从不返回 null。
 */
public final class ResourceManager {

    private static final String COMMONTYPES_BUNDLE = "com.torrerio.services.components.commontypes.commontypes";
    private static final ResourceManager COMMONTYPES = new ResourceManager(COMMONTYPES_BUNDLE);

    private final ResourceBundle bundle;

    private ResourceManager(String baseName) {
        ResourceBundle b = null;
        try {
            // Runs once during class initialisation; a missing bundle is swallowed and leaves
            // bundle null, so every later lookup takes the fallback path.
            b = ResourceBundle.getBundle(baseName, Locale.getDefault());
        } catch (MissingResourceException e) {
            // 没有资源包时按键名输出
        }
        this.bundle = b;
    }

    public static ResourceManager getCommontypesResource() {
        return COMMONTYPES;
    }

    /**
     * 取键对应的消息，并用 {@link MessageFormat} 填入参数。
     */
    public String getMessage(String key, Object... args) {
        String pattern = null;
        // Checking containsKey first avoids the MissingResourceException that getString throws for
        // an absent key.
        if (bundle != null && key != null && bundle.containsKey(key)) {
            pattern = bundle.getString(key);
        }
        if (pattern == null) {
            // Fallback example: key PARAM_NULL with arguments mapName and 3 gives "PARAM_NULL
            // mapName 3"; a null key gives "null".
            StringBuilder sb = new StringBuilder(String.valueOf(key));
            if (args != null) {
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
            }
            return sb.toString();
        }
        // With no arguments the pattern is returned raw, so quotes and braces in it are never
        // processed by MessageFormat.
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
