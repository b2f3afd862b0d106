/*
 * Holds one log setup as public fields: type, log file, maximum size in MB, and console and file
 * levels. equals and hashCode use the file, size and both levels but not logType. So configs that
 * differ only in type are equal.
 */
package com.torrerio.services.util.log;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 *
 * 日志配置类。
 */
public class LogConfig {

    /** 日志的类型 */
    public LogType logType;
    /** 日志文件目录 */
    public String logFile;
    /** 日志文件的最大大小，正整数，单位：MB */
    public int maxFileSize;
    /** 控制台上日志等级 */
    public String consoleLevel;
    /** 日志文件中日志等级 */
    public String fileLevel;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LogConfig)) {
            return false;
        }
        LogConfig otherLog = (LogConfig) obj;
        return new EqualsBuilder()
                .append(logFile, otherLog.logFile)
                .append(maxFileSize, otherLog.maxFileSize)
                .append(consoleLevel, otherLog.consoleLevel)
                .append(fileLevel, otherLog.fileLevel)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds such as 5 and 7. It hashes the same four fields that
        // equals compares, so equal configs hash alike.
        return new HashCodeBuilder(5, 7).append(logFile).append(maxFileSize).append(consoleLevel).append(fileLevel).toHashCode();
    }
}
