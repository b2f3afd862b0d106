/*
 * Reads a properties file whose path is checked at construction and fills a LogConfig from it. The
 * LogConfigParam gives the logType name and the property keys, and the file gives the values.
 * readConfig returns null for a null param or any exception. If the file is gone by read time, it
 * returns a config with every field unset.
 */
package com.torrerio.services.util.log;

import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * 读日志配置类。
 */
class LogConfigReader {

    private String filePath;

    LogConfigReader(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            // An empty path is rejected like a null one.
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "filePath"));
        }
        File configFile = new File(filePath);
        if (!configFile.exists()) {
            // Existence is checked only here; readConfig checks again because the file can vanish
            // afterward.
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("File.notFound", filePath));
        }
        this.filePath = filePath;
    }


    /**
     * 读日志设置输出类型，日志文件路径，日志文件最大值，日志输出等级。
     * 
     * @param configParam LogConfigParam 日志配置参数类。
     */
    LogConfig readConfig(LogConfigParam configParam) {
        if(configParam == null){
            return null;
        }
        LogConfig config = new LogConfig();

        File configFile = new File(filePath);
        FileInputStream fis = null;
        if (configFile.exists()) {
            try {
                Properties prop = new Properties();
                fis = new FileInputStream(configFile);
                prop.load(fis);//将属性文件流装载到Properties对象中

                Map<String, String> propMap = new HashMap<String, String>();

                for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                    // Copies entries to a String map so lookups by configParam's key names return
                    // strings.
                    propMap.put(entry.getKey().toString(), entry.getValue().toString());
                }

                // The type comes from the param, not the file. A name that is not a LogType
                // constant throws, and the catch turns that into null.
                config.logType = LogType.valueOf(configParam.logType);
                config.consoleLevel = propMap.get(configParam.consoleThreadshold);
                config.fileLevel = propMap.get(configParam.logThreadshold);
                config.logFile = propMap.get(configParam.logFilePath);
                // A missing size key gives null, which fails in parseFileSize, so the whole result
                // becomes null.
                config.maxFileSize = parseFileSize(propMap.get(configParam.logMaxFileSize));

            } catch (Exception e) {
                // Any failure discards the partly filled config.
                return null;
            } finally {
                // closeQuietly also copes with fis still null when opening the stream failed.
                IOUtils.closeQuietly(fis);
            }
        }

        return config;
    }

    /**
     * 将文本型的 maxFileSize 转换成 int 型数字，同时转换成以 M 为单位的数字（不足 1M 的统一返回 1）。
     *
     * @param sizeString 要转换的文本型 maxFileSize。
     */
    private int parseFileSize(String sizeString) {
        
        // The last two characters are dropped whatever they are, then the rest is parsed. "2048KB"
        // gives 2048 and "10MB" gives 10. A value shorter than two characters throws.
        sizeString = sizeString.toLowerCase(Locale.getDefault());
        String numString = sizeString.substring(0, sizeString.length() - "kb".length());
        
        int result = Integer.parseInt(numString);

        // KB values become MB by integer division by 1000: "2048kb" gives 2, "1999kb" gives 1, and
        // anything under 1000 gives 1.
        if (sizeString.endsWith("kb")) {//KB
            if (result < 1000) {
                //不足1M按照1M计算。
                result = 1;
            } else {
                result /= 1000;
            }
        }

        return result;
    }
}
