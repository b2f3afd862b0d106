/*
 * Carries raw logging settings as public strings: a LogType constant name, a file path, a size
 * limit and two level thresholds. Parsing and validation are left to whatever reads the object.
 */
package com.torrerio.services.util.log;

/**
 * 读取日志配置时给出的参数：日志类型名（{@link LogType} 的常量名）、日志文件路径、文件大小上限以及
 * 文件与控制台的输出级别。
 */
public class LogConfigParam {

    public String logType;

    public String logFilePath;

    public String logMaxFileSize;

    public String logThreadshold;

    public String consoleThreadshold;

    public LogConfigParam() {
    }
}
