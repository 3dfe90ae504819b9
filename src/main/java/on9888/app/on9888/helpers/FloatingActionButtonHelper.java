/*
 * Makes a screen's floating button open SupportActivity, started from that same activity. The id
 * must name a FloatingActionButton in the activity's current layout, so call this after
 * setContentView; otherwise findViewById returns null and the listener call throws.
 */
package on9888.app.on9888.helpers;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import on9888.app.on9888.SupportActivity;

/**
 * The floating button of each screen opens the support screen.
 */
public class FloatingActionButtonHelper {

    public static void setUpFAB(final Activity activity, int viewId) {
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(viewId);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SupportActivity.class);
                activity.startActivity(i);
            }
        });
    }
}
