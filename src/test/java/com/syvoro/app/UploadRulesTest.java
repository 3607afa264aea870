/*
 * Checks three rules the SDK applies before sending stored events: the network policy bitmask, the
 * rule that only the process named as the package uploads, and the discarding of a row whose
 * checksum fails. The last two tests run init, track and flush, then judge the outcome by
 * receivedNames and storedCount.
 */
package com.syvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.zennotec.analytics.HinaCloudSDK;
import com.zennotec.analytics.core.task.HinaEventConsume;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules that uploads rest on: the network policy bits, the main-process rule and the stored
 * rows' checksum.
 */
public class UploadRulesTest extends SdkTestBase {

    @Test
    public void networkPolicyBitsAllowOnlyTheirNetworks() {
        assertTrue(HinaEventConsume.isShouldFlush("WIFI", 8));
        assertFalse(HinaEventConsume.isShouldFlush("4G", 8));
        assertTrue(HinaEventConsume.isShouldFlush("5G", 16 | 4));
        assertTrue(HinaEventConsume.isShouldFlush("NULL", 1));
        // A policy of 0 rejects every network, WIFI included.
        assertFalse(HinaEventConsume.isShouldFlush("WIFI", 0));
    }

    @Test
    public void onlyTheMainProcessUploads() throws Exception {
        init("{}");
        HinaCloudSDK.getInstance().track("buy");
        // The process name changes only after track, so the event is already stored; under the
        // ':main' name, flush leaves that row in place.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.syvoro.app:main";
        flush();
        assertEquals(1, storedCount());
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.syvoro.app";
        flush();
        assertEquals(Collections.singletonList("buy"), receivedNames());
    }

    @Test
    public void aRowFailingItsChecksumIsDroppedNotSent() throws Exception {
        init("{}");
        // One forged row before the real event and one after it, the last of the batch.
        for (long createdAt : new long[]{1L, Long.MAX_VALUE}) {
            ContentValues values = new ContentValues();
            // The forged rows are written straight through the content provider, so a row reaches
            // the upload path without coming from track.
            values.put("data", "{\"type\":\"track\",\"event\":\"forged\"}\t1");
            values.put("created_at", createdAt);
            values.put("is_instant_event", 0);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.parse("content://com.syvoro.app.EventContentProvider/events"), values);
        }
        HinaCloudSDK.getInstance().track("real");
        host.drain();
        flush();
        assertEquals(Collections.singletonList("real"), receivedNames());
        // A count of 0 shows the forged rows are deleted, not just skipped.
        assertEquals(0, storedCount());
    }
}
