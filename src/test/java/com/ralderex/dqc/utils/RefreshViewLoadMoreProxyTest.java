/*
 * Robolectric tests that drive a three-row PullToRefreshListView with synthetic scroll and touch
 * events and check which callbacks a RefreshViewLoadMoreProxy fires; setUp records each listener
 * call as text in calls, and each test compares that list in full.
 */
package com.ralderex.dqc.utils;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.dqc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshViewLoadMoreProxyTest {
    /**
     * Each callback is stored as "refresh page/count" or "more page/count", so one toString
     * comparison checks the calls and their order.
     */
    private final List<String> calls = new ArrayList<String>();
    private PullToRefreshListView list;
    private RefreshViewLoadMoreProxy proxy;

    @Before
    public void setUp() {
        Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
        ac.setContentView(R.layout.list_item);
        list = (PullToRefreshListView) ac.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(ac, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // Runs the tasks queued on the main looper so the list and adapter are settled before the
        // proxy wraps them.
        shadowOf(Looper.getMainLooper()).idle();
        proxy = new RefreshViewLoadMoreProxy(list, 1);
        proxy.setOnLoadDataActionListener(new RefreshViewLoadMoreProxy.OnLoadDataActionListener() {
            @Override
            public void onRefresh(int page, int dataCount) {
                calls.add("refresh " + page + "/" + dataCount);
            }

            @Override
            public void onLoadMore(int page, int dataCount) {
                calls.add("more " + page + "/" + dataCount);
            }
        });
    }

    private void scrollToBottom() {
        ListView lv = list.getRefreshableView();
        // Reports every row as visible: first 0, with the visible and total counts both equal to
        // the item count. The idle state that follows is what a scroll ending on the last row
        // would report.
        list.onScroll(lv, 0, lv.getCount(), lv.getCount());
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Both event times are now and x stays at 100, so only y and the action differ between
        // calls.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    /** Reaching the bottom loads the next page once; no further load until loadDataActionComplete. */
    @Test
    public void oneLoadMoreUntilComplete() {
        scrollToBottom();
        proxy.loadDataActionComplete();
        proxy.setmPage(2);
        // The back-to-back bottom reaches check that a second reach before loadDataActionComplete
        // adds no entry; four scrolls yield two.
        scrollToBottom();
        scrollToBottom();
        proxy.loadDataActionComplete();
        proxy.setmPage(3);
        scrollToBottom();
        assertEquals("[more 2/3, more 3/3]", calls.toString());
    }

    /** Pulling the list down from the top asks for a refresh with the current page and data count. */
    @Test
    public void pullFromTopRefreshes() {
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_MOVE, 80);
        touch(MotionEvent.ACTION_MOVE, 90);
        touch(MotionEvent.ACTION_MOVE, 900);
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals("[refresh 1/3]", calls.toString());
    }
}
