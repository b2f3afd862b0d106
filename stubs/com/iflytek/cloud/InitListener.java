// Stand-in for the iFlytek speech SDK (MSC): told the result code of setting up a recognizer
// (0 is success).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
