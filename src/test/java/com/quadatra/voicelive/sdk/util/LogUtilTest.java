/*
 * Checks LogUtil's level filter and on/off switch by reading what Robolectric's ShadowLog captured
 * from each call.
 */
package com.quadatra.voicelive.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The log switch and levels an app sets. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @After
    public void fullLogging() {
        // LogUtil's level is set through static calls and outlives a test, so each test ends by
        // setting level 5 for the tests that follow.
        LogUtil.setLogLevel(5);
    }

    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.msg);
        }
        // Clearing after reading means each call returns only what was logged since the previous
        // call.
        ShadowLog.clear();
        return messages;
    }

    private static void logEveryLevel() {
        LogUtil.v("v");
        LogUtil.d("d");
        LogUtil.i("i");
        LogUtil.w("w");
        LogUtil.e("e");
    }

    @Test
    public void aLevelKeepsItsOwnAndTheMoreSeriousMessages() {
        ShadowLog.clear();
        LogUtil.setLogLevel(3);
        logEveryLevel();
        assertEquals(Arrays.asList("i", "w", "e"), logged());

        LogUtil.setLogLevel(9);
        logEveryLevel();
        assertEquals(5, logged().size());

        LogUtil.setLogLevel(0);
        logEveryLevel();
        // Enabling logging does not lift level 0: neither round logs anything.
        LogUtil.setLogEnable(true);
        logEveryLevel();
        assertTrue(logged().isEmpty());
    }
}
