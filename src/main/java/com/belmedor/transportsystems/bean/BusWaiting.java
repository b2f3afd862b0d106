/*
 * Gson fills all three fields by reflection; message alone has a setter so its text can be
 * replaced after parsing.
 */
package com.belmedor.transportsystems.bean;

import java.util.List;

/**
 * 候车信息: WaitBusLine 解密后的 JSON, 由 Gson 填充.
 * bus 为线路上运行的车辆, nextTime 为首站下班车发车时间, message 为提示文字(客户端也会改写).
 */
public class BusWaiting {
    /**
     * Null when the answer has no bus key.
     */
    private List<BusState> bus;
    private String message;
    private String nextTime;

    public List<BusState> getBus() {
        return bus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNextTime() {
        return nextTime;
    }
}
