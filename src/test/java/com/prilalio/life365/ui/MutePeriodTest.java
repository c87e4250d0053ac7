/*
 * Covers the mute-period screen: the loaded list, editing the first period's end time, adding a
 * weekend period, swipe deletion, and keeping a single list fragment when the activity is
 * recreated. The row helper reads a text view from a visible row of the list.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Class-time mute periods: listed, edited, added and deleted by the wearer's admin.
 */
public class MutePeriodTest extends AppTestCase {

    /**
     * getChildAt counts visible children, so position matches the adapter position only while the
     * list is scrolled to its top.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }


    @Test
    public void anEditedPeriodAndANewOneAreBothKept() throws Exception {
        MutePeriodActivity mute = loggedIn(MutePeriodActivity.class);
        ListView list = (ListView) mute.findViewById(R.id.swipe_menu_listView);
        assertEquals("08:00 -- 11:30", row(list, 0, R.id.tv_mute_time));
        assertEquals("工作日", row(list, 0, R.id.tv_repeat_week));

        // Opens the editor for the first period.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        setTime(mute, R.id.rl_mute_period_end_time, 12, 0);
        click(mute, R.id.tv_btn_submit);

        click(mute, R.id.iv_ab_right_btn);
        // A new period submitted with no start time is refused with a toast.
        click(mute, R.id.tv_btn_submit);
        assertEquals("请设置开始时间", ShadowToast.getTextOfLatestToast());
        setTime(mute, R.id.rl_mute_period_start_time, 14, 0);
        setTime(mute, R.id.rl_mute_period_end_time, 16, 30);
        click(mute, R.id.rl_mute_period_repeat);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_check_weekend)).setChecked(true);
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        assertEquals("周末", ((TextView) mute.findViewById(R.id.tv_mute_period_repeat)).getText().toString());
        click(mute, R.id.tv_btn_submit);

        list = (ListView) mute.findViewById(R.id.swipe_menu_listView);
        assertEquals(2, list.getCount());
        // The edited period keeps its 08:00 start with the new 12:00 end, and the new period
        // follows it.
        assertEquals("08:00 -- 12:00", row(list, 0, R.id.tv_mute_time));
        assertEquals("14:00 -- 16:30", row(list, 1, R.id.tv_mute_time));
        assertEquals("周末", row(list, 1, R.id.tv_repeat_week));
    }

    @Test
    public void theListIsShownOnceWhenTheScreenIsRecreated() throws Exception {
        loggedIn(MutePeriodActivity.class).finish();
        // Recreating after setup must leave a single child in fragment_container, which catches a
        // fragment being added again on recreation.
        ActivityController<MutePeriodActivity> controller = Robolectric.buildActivity(MutePeriodActivity.class).setup().recreate();
        idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
        // Tears the controller's activity down so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aSwipedPeriodIsDeleted() throws Exception {
        MutePeriodActivity mute = loggedIn(MutePeriodActivity.class);
        ListView list = (ListView) mute.findViewById(R.id.swipe_menu_listView);
        swipeMenu(list, 0, 0);
        // The only period is deleted, leaving the list empty.
        assertEquals(0, ((ListView) mute.findViewById(R.id.swipe_menu_listView)).getCount());
    }
}
