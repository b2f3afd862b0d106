package com.torrerio.services.components;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明一个组件：组件类型、所需的服务提供者类型、是否可选，以及名称与摘要的映射类。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {

    String type();

    Class<?>[] providerTypes();

    boolean optional() default false;

    Class<?> nameMapping() default Object.class;

    Class<?> digestMapping() default Object.class;
}
