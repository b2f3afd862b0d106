// Stand-in for MaterialShowcaseView (a small working replacement): shows its steps one after
// another over the activity, each after the config's delay and the previous one's dismissal.
// With a non-empty sequence id, the progress is kept in SharedPreferences
// ("material_showcaseview_prefs", key "status_" + id: the next step, -1 when all were shown), so
// a sequence shown once is not shown again and an interrupted one resumes; an empty id keeps
// nothing.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS = "status_";
    private static final int FINISHED = -1;

    private final Activity activity;
    private final String sequenceId;
    private ShowcaseConfig config = new ShowcaseConfig();
    private final List<Step> steps = new ArrayList<Step>();
    private int next;

    private static class Step {
        final View target;
        final String content;
        final String dismissText;

        Step(View target, String content, String dismissText) {
            this.target = target;
            this.content = content;
            this.dismissText = dismissText;
        }
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        steps.add(new Step(target, content, dismissText));
        return this;
    }

    public void start() {
        next = readStatus();
        if (next == FINISHED || next >= steps.size()) {
            return;
        }
        showNext();
    }

    private void showNext() {
        // A closing activity keeps the progress, so the rest shows next time.
        if (activity.isFinishing() || next >= steps.size()) {
            return;
        }
        Step step = steps.get(next);
        MaterialShowcaseView view = new MaterialShowcaseView(activity);
        view.setUp(step.target, step.content, step.dismissText, config);
        view.setDismissListener(new MaterialShowcaseView.DismissListener() {
            @Override
            public void onDismissed(MaterialShowcaseView view) {
                next++;
                writeStatus(next < steps.size() ? next : FINISHED);
                showNext();
            }
        });
        view.show(activity, config.delay);
    }

    private boolean keyed() {
        return sequenceId != null && sequenceId.length() > 0;
    }

    private int readStatus() {
        if (!keyed()) {
            return 0;
        }
        return prefs().getInt(STATUS + sequenceId, 0);
    }

    private void writeStatus(int status) {
        if (keyed()) {
            prefs().edit().putInt(STATUS + sequenceId, status).apply();
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
