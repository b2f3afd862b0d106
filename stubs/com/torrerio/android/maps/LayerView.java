// Stand-in for the map client's LayerView: a map service layer added to a MapView. It keeps the
// service URL and turns the given scale table into the zoom levels' resolutions; it fetches and
// draws no tiles (a renderer stand-in).
package com.torrerio.android.maps;

import android.content.Context;
import android.view.View;

public class LayerView extends View {
    /** Screen resolution the scale table refers to, as on the map server. */
    private static final double DPI = 96;
    private static final double METERS_PER_INCH = 0.0254;

    private String url;
    private double[] resolutions;

    public LayerView(Context context) {
        super(context);
    }

    public void setURL(String url) {
        this.url = url;
    }

    /**
     * Scales are kept sorted and without duplicates; zero or negative ones are dropped, and a table
     * with none left (such as all zeros) leaves the map's default levels in place.
     */
    public void setScales(double[] scales) {
        double[] valid = scales == null ? null : Tool.getValibScales(scales);
        if (valid == null || valid.length == 0) {
            resolutions = null;
            return;
        }
        double[] res = new double[valid.length];
        for (int i = 0; i < valid.length; i++) {
            // scale 1:N at 96 dpi: one pixel covers 0.0254 / 96 * N metres
            res[i] = METERS_PER_INCH / (DPI * valid[i]);
        }
        resolutions = Tool.getResolutions(res);
    }

    /** Resolutions from the scale table, coarsest first, or null when it gave none. */
    double[] getResolutions() {
        return resolutions;
    }
}
