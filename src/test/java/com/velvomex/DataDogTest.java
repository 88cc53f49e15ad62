/*
 * Checks that the DataDog module writes each log call to the Android log under the tag Driver. The
 * message is followed by the default attributes set beforehand, the call's own attributes and
 * fixed app fields. A call with an unrecognised level writes nothing.
 */
package com.velvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.velvomex.datadog.DataDogModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataDogTest {

    @Test
    public void logEntriesCarryTheDefaultAndTheCallsAttributes() {
        // The module comes from the app's live React context, so this is the same instance
        // JavaScript would call.
        DataDogModule module = new Host().module("DataDog");
        module.setDefaultAttribute("driver", "42");
        module.dataDogLog("trip started", Arguments.makeNativeMap(Collections.singletonMap("trip", 7)), Log.INFO);

        List<ShadowLog.LogItem> entries = ShadowLog.getLogsForTag("Driver");
        assertEquals(1, entries.size());
        assertEquals(Log.INFO, entries.get(0).type);
        String entry = entries.get(0).msg;
        assertTrue(entry, entry.startsWith("trip started "));
        // Only containment is checked, so neither the order of the key=value parts nor the
        // date_time value is fixed by the test.
        for (String part : new String[]{"driver=42", "app_name=Driver", "trip=7", "date_time=", "AppName=Driver"}) {
            assertTrue(entry, entry.contains(part));
        }

        // 99 is not one of the Log level constants, and the count staying at 1 shows such a call
        // is dropped instead of being logged at some fallback level.
        module.dataDogLog("ignored", Arguments.makeNativeMap(Collections.emptyMap()), 99);
        assertEquals(1, ShadowLog.getLogsForTag("Driver").size());
    }
}
