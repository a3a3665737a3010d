/*
 * Under Robolectric, ScreenUtils.screenshot is expected to return null, not throw, when the
 * overload it relies on is missing.
 */
package com.brarovik.remotecontrol.utils;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {

    @Test
    public void screenshotWithoutTheHiddenOverloadIsNull() throws Exception {
        assertNull(ScreenUtils.screenshot());
    }
}
