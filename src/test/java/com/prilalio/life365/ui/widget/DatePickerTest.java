/*
 * Shows the date-picker popup layout in a bare activity and records every date the picker reports
 * through its change listener. The tests drive the three wheels, at index 0 year, 1 month and 2
 * day, by setting items or dispatching touches. They then check the year, the 1-based month and
 * the day that were reported.
 */
package com.prilalio.life365.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilalio.life365.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The birthday picker of the wearer screens, on its three wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /**
     * Holds the year, the 1-based month and the day from the last onChange call.
     */
    private final int[] reported = new int[3];
    private DatePicker picker;

    @Before
    public void showPicker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View popup = activity.getLayoutInflater().inflate(R.layout.layout_popup_date_picker, null);
        picker = (DatePicker) popup.findViewById(R.id.datepicker);
        picker.setOnChangeListener(new DatePicker.OnChangeListener() {
            @Override
            public void onChange(int year, int month, int day) {
                reported[0] = year;
                reported[1] = month;
                reported[2] = day;
            }
        });
        activity.setContentView(popup);
        // The first test makes no move, so the picker must report today's date on its own while
        // being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WheelView wheel(int index) {
        return (WheelView) picker.getChildAt(index);
    }

    @Test
    public void opensOnTodayAndReportsIt() {
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), reported[0]);
        assertEquals(today.get(Calendar.MONTH) + 1, reported[1]);
        assertEquals(today.get(Calendar.DATE), reported[2]);
    }

    @Test
    public void dragUpOnTheMonthWheelMovesToLaterMonths() {
        WheelView months = wheel(1);
        months.setCurrentItem(0);
        // The wheel is taken to show five items of equal height.
        int itemHeight = months.getHeight() / 5;
        long now = SystemClock.uptimeMillis();
        // Moving from row 4 to just above row 2 drags a little over two items upward. That moves
        // the wheel from January to March.
        months.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 4 * itemHeight, 0));
        months.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 2 * itemHeight - 1, 0));
        assertEquals(3, reported[1]);
    }

    @Test
    public void monthWheelIsCyclicAndTheDayWheelFollowsTheMonthLength() {
        wheel(0).setCurrentItem(2015 - 1900);
        wheel(2).setCurrentItem(0);
        // Month item -11 wraps round on the cyclic twelve-month wheel to item 1, which is
        // February.
        wheel(1).setCurrentItem(-11);
        assertEquals(2015, reported[0]);
        assertEquals(2, reported[1]);
        wheel(2).setCurrentItem(27);
        assertEquals(28, reported[2]);
        // February 2015 has 28 days, so day item 28 wraps to the 1st.
        wheel(2).setCurrentItem(28);
        assertEquals(1, reported[2]);

        wheel(1).setCurrentItem(0);
        wheel(2).setCurrentItem(30);
        // Going from January 31st to February clamps the day to 28.
        wheel(1).setCurrentItem(1);
        assertEquals(2, reported[1]);
        assertEquals(28, reported[2]);
    }
}
