/*
 * Covers the merchant's room tools: publishing a special-price room in FbfyActivity and editing
 * one through 房源管理, then checking field by field what the stub store holds. A published room must
 * also appear for a logged-in user in the type "3" list. The tests reuse MerchantJobsTest's
 * helpers to reach menu screens, edit rows, hand results back and pick photos. publishRoom keeps
 * an ActivityController so the form can be paused and stopped while the calendar screen is in
 * front, as the system does.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.dqc.ui.CalendarActivity;
import com.ralderex.dqc.ui.CommonListActivity;
import com.ralderex.dqc.ui.FbfyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import stub.AppServer;
import stub.Store;

import static com.ralderex.dqc.MerchantJobsTest.back;
import static com.ralderex.dqc.MerchantJobsTest.edit;
import static com.ralderex.dqc.MerchantJobsTest.menu;
import static com.ralderex.dqc.MerchantJobsTest.open;
import static com.ralderex.dqc.MerchantJobsTest.pastEnd;
import static com.ralderex.dqc.MerchantJobsTest.pickPhoto;
import static com.ralderex.dqc.MerchantJobsTest.row;
import static com.ralderex.dqc.MerchantJobsTest.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "h2400dp")
public class RoomJobsTest extends AppTestBase {

    /** J23: 特价房发布 -> attributes, facilities, dates, photo, counts, prices -> the room lists for users under type 3. */
    @Test
    public void publishRoom() throws Exception {
        // Built from the intent the menu entry started, so its extras arrive, and through a
        // controller for the lifecycle steps below.
        ActivityController<FbfyActivity> c = Robolectric.buildActivity(FbfyActivity.class, menu("特价房发布")).setup();
        FbfyActivity fb = c.get();
        ListView list = (ListView) fb.findViewById(R.id.list);
        waitForText(list, "房型");
        list.performItemClick(null, 1, 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
        String title = "测试房" + System.nanoTime();
        edit(fb, R.id.ll_title, title);

        tap(fb.findViewById(R.id.ll_ptss));
        Activity ss = next(fb);
        // The tap goes to the parent of the 空调 label, the facility's cell.
        tap((View) find(root(ss), "空调").getParent());
        tap(ss.findViewById(R.id.tv_submit));
        back(fb, ss);

        tap(fb.findViewById(R.id.ll_start));
        // The form goes to the background as the calendar opens; the date it then receives must
        // survive restart and resume.
        c.pause().stop();
        CalendarActivity cal = (CalendarActivity) next(fb);
        Calendar in = Calendar.getInstance(), out = Calendar.getInstance();
        in.add(Calendar.DATE, 2);
        out.add(Calendar.DATE, 5);
        for (Calendar day : new Calendar[]{in, out}) {
            // The first selection is check-in, two days from today; the second is check-out, five
            // days from today.
            cal.onSelectedDayChange((CalendarView) cal.findViewById(R.id.cv_date), day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        c.restart().resume();
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(ymd.format(in.getTime()), ((TextView) fb.findViewById(R.id.tv_start)).getText().toString());

        tap(fb.findViewById(R.id.iv_pic));
        byte[] photo = pickPhoto(fb);
        // One tap on the room-count control and one on the bed-count control; the store then holds
        // kucun "3" and chaungweinum "1".
        tap(fb.findViewById(R.id.tv_fjadd));
        tap(fb.findViewById(R.id.tv_cwinc));
        edit(fb, R.id.rl_rf_price, "188");
        edit(fb, R.id.rl_yf_price, "4200");
        tap(fb.findViewById(R.id.tv_submit));
        waitForToast("发布房源成功");

        Store.Item room = room(title);
        // One chosen option id per attribute, each followed by a comma.
        assertEquals("13,21,31,41,", room.cond);
        // One flag per facility; only the third is 1, set by the single 空调 tap.
        assertTrue(room.sheshi, room.sheshi.startsWith("0,0,1,0,"));
        assertEquals(Arrays.asList("188", "4200", "3", "1", "no", ymd.format(in.getTime()), ymd.format(out.getTime())),
                Arrays.asList(room.price, room.product_price, room.kucun, room.chaungweinum, room.ismeals,
                        room.start_time, room.end_time));
        assertArrayEquals(photo, upload(room.pic));

        loginAs(USER);
        // Switches to the user and opens the public list with type "3", where the new room must
        // appear.
        Activity rooms = start(CommonListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommonListActivity.class).putExtra("type", "3").putExtra("title", "民宿"));
        waitForText(root(rooms), title);
    }

    /** J24: 房源管理 lists the merchant's rooms; 编辑 opens the room and the server then holds the changes. */
    @Test
    public void editRoom() throws Exception {
        Store.Item room = new Store.Item();
        room.id = room.title = "房" + System.nanoTime();
        room.kind = "room";
        room.types.add("3");
        room.owner = MERCHANT;
        room.price = "100";
        room.product_price = "3000";
        room.kucun = room.chaungweinum = "2";
        synchronized (AppServer.store) {
            // Put first in the store's room list.
            AppServer.store.rooms.add(0, room);
        }
        try {
            Activity gl = open(menu("房源管理"));
            waitForText(root(gl), room.title);
            pastEnd(gl, root(gl));
            tap(row(find(root(gl), room.title)).findViewById(R.id.tv_edit));
            Activity ed = next(gl);
            waitForText(root(ed), room.title);
            String title = room.title + "改";
            edit(ed, R.id.ll_title, title);
            edit(ed, R.id.rl_rf_price, "128");
            // Raises the room count from "2" to "3"; the bed count and monthly price are left
            // unchanged.
            tap(ed.findViewById(R.id.tv_fjadd));
            tap(ed.findViewById(R.id.tv_submit));
            waitForToast("修改房源成功");
            assertEquals(Arrays.asList(title, "128", "3000", "3", "2"),
                    Arrays.asList(room.title, room.price, room.product_price, room.kucun, room.chaungweinum));
        } finally {
            synchronized (AppServer.store) {
                // Removes the room even when an assertion failed.
                AppServer.store.rooms.remove(room);
            }
        }
    }

    private static Store.Item room(String title) {
        synchronized (AppServer.store) {
            for (Store.Item i : AppServer.store.rooms) {
                if (i.title.equals(title)) {
                    return i;
                }
            }
        }
        // Reached only when no stored room has that title.
        throw new AssertionError("no room " + title);
    }
}
