/*
 * Builds an activity from the list_item layout, which holds both the loading prompt and the empty
 * prompt, and wraps them in a LoadingHelper. Each test calls the helper's show and hide methods in
 * order, then asserts on both views' visibility and on the retry callback.
 */
package com.ralderex.dqc.utils;

import android.app.Activity;
import android.view.View;

import com.ralderex.dqc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadingHelperTest {
    private View loading, empty;
    private LoadingHelper helper;

    @Before
    public void setUp() {
        Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
        // Replaces the content with list_item, so both prompt ids below are found.
        ac.setContentView(R.layout.list_item);
        loading = ac.findViewById(R.id.loading_prompt_linear);
        empty = ac.findViewById(R.id.loading_empty_prompt_linear);
        helper = new LoadingHelper(ac, loading, empty);
    }

    /** A failed load shows the empty view, and tapping it asks the listener to retry. */
    @Test
    public void emptyViewTapRetries() {
        final int[] retries = {0};
        helper.SetListener(new LoadingListener() {
            @Override
            public void OnRetryClick() {
                retries[0]++;
            }
        });
        // Runs a failed load in order: loading shown, loading hidden, then the empty view.
        helper.ShowLoading();
        helper.HideLoading(View.GONE);
        helper.ShowEmptyData();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // performClick returns true only when a click listener is set, so this also shows that the
        // empty view is wired to retry.
        assertTrue(empty.performClick());
        assertEquals(1, retries[0]);
    }

    /** Showing or hiding the loading view also takes the empty view away. */
    @Test
    public void loadingStatesHideEmptyView() {
        helper.ShowEmptyData();
        helper.ShowLoading();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        helper.ShowEmptyData();
        // The visibility passed in is applied as given, so INVISIBLE stays INVISIBLE rather than
        // becoming GONE.
        helper.HideLoading(View.INVISIBLE);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
