// Stand-in for the Baidu map SDK (a renderer): thrown when no Baidu Map client is installed
// to take a navigation request.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
