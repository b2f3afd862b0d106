/*
 * Holds the custom permission name used for push messages as a compile-time string constant.
 */
package com.belmedor.transportsystems;

public final class Manifest {
    public static final class permission {
        /**
         * 极光推送消息权限
         */
        public static final String JPUSH_MESSAGE="com.belmedor.transportsystems.permission.JPUSH_MESSAGE";
    }
}
