package com.scwang.smartrefresh.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {

    /** The screens call autoRefresh() before they set the listener, and load their data in it. */
    @Test
    public void refreshRequestedBeforeTheListenerIsDeliveredOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        layout.addView(new ListView(activity));
        layout.onFinishInflate();
        activity.setContentView(layout);

        final int[] refreshes = {0};
        layout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshes[0]++;
                refreshlayout.finishRefresh(800);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes[0]);

        // Once finished, the next request reaches the listener again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        layout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, refreshes[0]);
    }
}
