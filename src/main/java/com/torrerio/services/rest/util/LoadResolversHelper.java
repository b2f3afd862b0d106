/*
 * Discovers JSON encoder and decoder resolver classes from classpath resources and instantiates
 * them. loadResolvers reads every resource found under the jsonencoder and jsondecoder directories
 * beneath the extensions path. Each line read is treated as a class name, instantiated with its
 * no-argument constructor, and stored under that name. Instantiation failures are logged at info
 * level and skipped. An IOException stops the reading but keeps the lines already collected, so
 * the maps can end up only partly filled instead of the load failing.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class LoadResolversHelper {

    private static String extensionsBasePath = "META-INF/extensions/services/rest";
    private static IMessageConveyor messageConveyor =  new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(LoadResolversHelper.class);

    /**
     * Fills the caller's maps in place, encoders first and then decoders.
     */
    void loadResolvers(Map<String, JsonEncoderResolver> jsonEncoderResolvers,  Map<String, JsonDecoderResolver> jsonDecoderResolvers){
        // 获取所有可用的编码解码器
        List<String> encoderNames = loadEncoderClassNames();
        List<String> decoderNames = loadDecoderClassNames();
        registerResolvers(encoderNames,jsonEncoderResolvers);
        registerResolvers(decoderNames,jsonDecoderResolvers);
    }

    List<String> loadDecoderClassNames() {
        return readResourceLines(extensionsBasePath + "/jsondecoder/");
    }

    List<String> loadEncoderClassNames() {
        return readResourceLines(extensionsBasePath + "/jsonencoder/");
    }

    <T> void registerResolvers(List<String> names,Map<String, T> resolvers) {
        // Each name is loaded with Class.forName and instantiated. A blank or unknown name throws,
        // is logged and is skipped. A duplicate name replaces the earlier instance under the same
        // key.
        if (names.size() > 0) {
            for (String name : names) {
                try {
                    Object instance = Class.forName(name).newInstance();
                    if (instance != null) {
                        resolvers.put(name, (T) instance);
                    }
                } catch (Exception e) {
                    logger.info(e.getMessage(), e.getCause());
                }
            }
        }
    }

    private List<String> readResourceLines(String sourcePath) {
        List<String> content = new ArrayList<String>();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // Lines are read as UTF-8 from each URL in turn and kept untrimmed, so any surrounding
            // whitespace becomes part of the class name.
            List<URL> urls = Tool.listResource(sourcePath);
            if (urls.size() > 0) {
                for (URL url : urls) {
                    is = url.openStream();
                    isr = new InputStreamReader(is, "utf-8");
                    br = new BufferedReader(isr);
                    String line;
                    while ((line = br.readLine()) != null) {
                        content.add(line);
                    }
                }
            }

        } catch (IOException e) {
            logger.info(e.getMessage(), e.getCause());
        } finally {
            // Closes the stream and readers still held when reading ends, and logs any close
            // failure instead of throwing it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioException) {
                    logger.info(ioException.getMessage(), ioException.getCause());
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ioException) {
                    logger.info(ioException.getMessage(), ioException.getCause());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioException) {
                    logger.info(ioException.getMessage(), ioException.getCause());
                }
            }
        }

        return content;
    }
}
