// Stand-in for MaterialShowcaseView (a small working replacement): a full-window overlay that
// dims the activity with the mask colour, leaves a clear circle round the target view, and shows
// the content text with a dismiss button; tapping the button removes it and tells the sequence.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    interface DismissListener {
        void onDismissed(MaterialShowcaseView view);
    }

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int maskColor = Color.parseColor("#dd335075");
    private TextView contentView;
    private TextView dismissView;
    private DismissListener dismissListener;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** Builds the content of one step: target, texts and colours from the config. */
    void setUp(View target, String content, String dismissText, ShowcaseConfig config) {
        this.target = target;
        maskColor = config.maskColor;
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        contentView = new TextView(getContext());
        contentView.setText(content);
        contentView.setTextColor(config.contentTextColor);
        box.addView(contentView);
        dismissView = new TextView(getContext());
        dismissView.setText(dismissText);
        // The dismiss text takes the content text colour here, because this stub's config has no
        // dismiss text colour of its own, unlike the library's ShowcaseConfig, which has a
        // separate setDismissTextColor.
        dismissView.setTextColor(config.contentTextColor);
        dismissView.setPadding(0, 24, 0, 0);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(dismissView);
        // The text goes in the half of the screen away from the target.
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        View root = target.getRootView();
        boolean targetInTopHalf = root == null || loc[1] + target.getHeight() / 2 < root.getHeight() / 2;
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                targetInTopHalf ? Gravity.BOTTOM : Gravity.TOP));
    }

    void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /** Adds the overlay over the activity's window after the delay. */
    void show(final Activity activity, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }

    void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColor);
        if (target != null) {
            int[] mine = new int[2];
            int[] theirs = new int[2];
            getLocationInWindow(mine);
            target.getLocationInWindow(theirs);
            float cx = theirs[0] - mine[0] + target.getWidth() / 2f;
            float cy = theirs[1] - mine[1] + target.getHeight() / 2f;
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + 20;
            canvas.drawCircle(cx, cy, radius, clearPaint);
        }
        canvas.restoreToCount(save);
        super.onDraw(canvas);
    }
}
