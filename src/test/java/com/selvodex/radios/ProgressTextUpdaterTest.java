/*
 * Checks that ProgressTextUpdater writes a count of seconds into the activity's track time as
 * minutes and seconds: 125 shows as 02:05, and 6000 as 100:00, so minutes can run past two digits.
 */
package com.selvodex.radios;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressTextUpdaterTest {
    @Test
    public void secondsShowAsMinutesAndSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        new ProgressTextUpdater(activity, 125).run();
        assertEquals("02:05", activity.trackTimeText.getText().toString());
        new ProgressTextUpdater(activity, 6000).run();
        assertEquals("100:00", activity.trackTimeText.getText().toString());
    }
}
