/*
 * Builds SLF4J localized loggers whose enum message keys are turned into text by a
 * ResourceManager. The anonymous conveyor resolves both direct keys and parameter objects through
 * the same path.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyorException;
import ch.qos.cal10n.MessageParameterObj;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 创建本地化日志记录器：枚举键的日志消息通过给定的 {@link ResourceManager} 取得文本。
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static LocLogger getLocLogger(Class<?> clazz, final ResourceManager resource) {
        IMessageConveyor conveyor = new IMessageConveyor() {
            @Override
            public <E extends Enum<?>> String getMessage(E key, Object... args) throws MessageConveyorException {
                // With no resource, the key's string form is logged and the arguments are dropped.
                return resource == null ? String.valueOf(key) : resource.getMessage(key, args);
            }

            @Override
            public String getMessage(MessageParameterObj mpo) throws MessageConveyorException {
                // Parameter objects are unpacked and resolved by the enum key method.
                return getMessage(mpo.getKey(), mpo.getArgs());
            }
        };
        return new LocLoggerFactory(conveyor).getLocLogger(clazz);
    }
}
