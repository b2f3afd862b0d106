// Stand-in for MaterialShowcaseView (a small working replacement): the look shared by the steps
// of a sequence (delay before each step, mask colour, content text colour).
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

/**
 * Only the delay and two colours are kept; the library's config also sets the dismiss text colour
 * and the shape.
 */
public class ShowcaseConfig {

    long delay = 0;
    int maskColor = Color.parseColor("#dd335075");
    int contentTextColor = Color.parseColor("#ffffff");

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
    }
}
