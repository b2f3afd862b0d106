/*
 * Reuses the parent's WebView setup unchanged; overriding pageUrl() is enough because onCreateView
 * calls it just before loading.
 */
package com.belmedor.transportsystems.frg;

import com.belmedor.transportsystems.base.ServerURLYDH;

/**
 * 地铁票价查询: shows the fare page (ServerURLYDH.url_subwayTicket) the way the line map tab shows its page.
 */
public class YDHSubwayQueryPriceFragment extends YDHSubwayLineFragment {

    @Override
    protected String pageUrl() {
        return ServerURLYDH.url_subwayTicket;
    }
}
