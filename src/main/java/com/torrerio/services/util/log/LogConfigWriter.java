/*
 * Rewrites a log4j properties file in place. applyDefaults fills empty fields of the caller's
 * LogConfig. A map of appender keys to new values is then built for SYSTEM or OPERATION. Each line
 * is read; lines whose key is in the map get the new value, and for SYSTEM the rootCategory level
 * is set from the console and file levels. The text is then written back to the same file.
 * Exceptions while reading or writing are dropped, and only close failures are logged.
 */
package com.torrerio.services.util.log;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 写日志配置类。
 */
class LogConfigWriter {

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Logger used only to report failures closing streams.
     */
    private static LocLogger logger = locLoggerFactory.getLocLogger(LogConfigWriter.class);

    private String filePath;

    LogConfigWriter(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "filePath"));
        }
        File configFile = new File(filePath);
        if (!configFile.exists()) {
            // Existence is checked only here; writeConfig checks again before touching the file.
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("File.notFound", filePath));
        }
        this.filePath = filePath;
    }


    /**
     * 设置日志输出类型，日志文件路径，日志文件最大值，日志输出等级。
     * <p>
     * logFile 默认值为 ../logs/iserver.log。 maxFileSize 默认值为 2，单位为：MB。
     * consoleLevel 和 fileLevel 默认为 WARN。
     * </p>
     * 
     * @param logConfig 日志配置类。
     */
    void writeConfig(LogConfig logConfig) {
        File configFile = new File(filePath);
        FileOutputStream fos = null;
        BufferedReader bufReader = null;
        // If the file is gone by write time, nothing happens.
        if (configFile.exists()) {

            try {
                StringBuffer strBuf = new StringBuffer();
                // 获取的文件的输入流
                FileReader fr = new FileReader(configFile);
                bufReader = new BufferedReader(fr);

                String lineStr = null;
                String[] strArray = null;
                // 存储需要修改的属性的键和值。
                Map<String, String> logMap = new HashMap<String, String>();
                // Changes the caller's LogConfig, so the defaults stay on it after this call.
                this.applyDefaults(logConfig);

                // A null logType throws here and is dropped before any output is opened, so the
                // file is left as it was. Other types add no keys, so lines keep their values.
                if(logConfig.logType.equals(LogType.SYSTEM)){
                    logMap.put("log4j.appender.CONSOLE.Threshold", logConfig.consoleLevel);//NON-NLS
                    logMap.put("log4j.appender.FFilter.Threshold", logConfig.fileLevel);//NON-NLS
                    logMap.put("log4j.appender.FFilter.MaxFileSize", logConfig.maxFileSize + "MB");
                    logMap.put("log4j.appender.FFilter.File", logConfig.logFile);//NON-NLS
                }else if(logConfig.logType.equals(LogType.OPERATION)){
                    logMap.put("log4j.appender.OPFilter.Threshold", logConfig.fileLevel);//NON-NLS
                    logMap.put("log4j.appender.OPFilter.MaxFileSize", logConfig.maxFileSize + "MB");
                    logMap.put("log4j.appender.OPFilter.File", logConfig.logFile);//NON-NLS
                }
                // 逐行读取属性文件中的属性并设置
                while ((lineStr = bufReader.readLine()) != null) {
                    // Comments and lines without '=' are copied unchanged.
                    if (lineStr.startsWith("#") || !lineStr.contains("=")) {//NON-NLS
                        // 注释行或非键值行原样保留
                        strBuf.append(lineStr);
                    } else {
                        // 参数格式 key=value，检验。
                        strArray = lineStr.split("=", 2);//NON-NLS
                        // 更改 rootCategory 的级别
                        if ("log4j.rootCategory".equals(strArray[0]) && logConfig.logType.equals(LogType.SYSTEM)) {//NON-NLS
                            // 如 log4j.rootCategory=INFO, CONSOLE, OPFilter, FFilter，按控制台和文件的日志等级设置根级别
                            String root = strArray[1];
                            // With no comma, indexOf gives -1 and substring throws; the catch
                            // drops it and the file is left as it was. E.g. "INFO, CONSOLE,
                            // FFilter" with a WARN console and a debug file level becomes "DEBUG,
                            // CONSOLE, FFilter".
                            int commaPosition = root.indexOf(',');
                            if (logConfig.consoleLevel.equalsIgnoreCase("debug") || logConfig.consoleLevel.equalsIgnoreCase("all")
                                    || logConfig.fileLevel.equalsIgnoreCase("debug") || logConfig.fileLevel.equalsIgnoreCase("all")) {
                                strArray[1] = "DEBUG" + root.substring(commaPosition);
                            } else {
                                strArray[1] = "INFO" + root.substring(commaPosition);
                            }
                        }
                        // 更改其他属性
                        if (logMap.containsKey(strArray[0])) {
                            // A key matches only if the text before the first '=' is exactly equal
                            // to it.
                            strArray[1] = logMap.get(strArray[0]);
                        }
                        // Rebuilds the line from the key and everything after the first "=", and
                        // the spaces around "=" are removed.
                        strBuf.append(strArray[0]).append('=').append(strArray[1]);
                    }
                    // Every line, the last included, ends with "\n", whatever the platform's line
                    // ending.
                    strBuf.append("\n");//NON-NLS
                }
                // The file is truncated only after all of it has been read, so a read failure
                // leaves it intact.
                fos = new FileOutputStream(configFile);
                // getBytes uses the platform default charset, as FileReader does when reading.
                fos.write(strBuf.toString().getBytes());
            } catch (Exception e) {
                // 出错时忽略，仅关闭流
            } finally {
                // Each stream is closed on its own, so a failure closing one still lets the other
                // close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        logger.warn(ResourceManager.getCommontypesResource().getMessage("Stream.close.failed"), e);
                    }
                }
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e) {
                        logger.warn(ResourceManager.getCommontypesResource().getMessage("Stream.close.failed"), e);
                    }
                }

            }
        }
    }

    /**
     *
     * 设置了默认值的日志修改参数。
     */
    private void applyDefaults(LogConfig logConfig) {

        // Only null levels, a size of 0 or less, and a null or empty file are replaced. A size of
        // 0 becomes 2 and is written as "2MB".
        if (logConfig.consoleLevel == null) {
            logConfig.consoleLevel = "WARN";
        }
        if (logConfig.fileLevel == null) {
            logConfig.fileLevel = "WARN";
        }
        if (logConfig.maxFileSize <= 0) {
            logConfig.maxFileSize = 2;
        }
        if (logConfig.logFile == null || logConfig.logFile.equals("")) {
            logConfig.logFile = "../logs/iserver.log";//NON-NLS
        }
    }
}
