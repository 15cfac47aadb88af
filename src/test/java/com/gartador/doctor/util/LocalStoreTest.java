package com.gartador.doctor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The stored login and the cached data survive a write and a read on the host. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void preferencesKeepEachTypeAndForgetRemovedKeys() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.putSharedValue(context, "tokenId", "t-1");
        SharedPrefsUtils.putSharedValue(context, "doctorType", 5);
        SharedPrefsUtils.putSharedValue(context, "is_login", true);
        assertEquals("t-1", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));
        assertEquals(5, SharedPrefsUtils.getSharedValue(context, "doctorType", 0));
        assertEquals(true, SharedPrefsUtils.getSharedValue(context, "is_login", false));

        SharedPrefsUtils.removeSharedValue(context, "tokenId");
        assertEquals("", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));
        // a default of an unknown type reads nothing
        assertNull(SharedPrefsUtils.getSharedValue(context, "doctorType", 1.5d));
    }

    @Test
    public void dataCacheReadsBackWhatItStored() {
        DataCache cache = DataCache.get(RuntimeEnvironment.getApplication());
        cache.put("advert", "{\"id\":1}");
        cache.put("coupon", "c-1", 60);
        assertEquals("{\"id\":1}", cache.getObject("advert"));
        assertEquals("c-1", cache.getObject("coupon"));
        cache.remove("advert");
        assertNull(cache.getObject("advert"));
    }

    @Test
    public void anEntryBiggerThanTheLimitIsStoredWithoutHanging() throws InterruptedException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiny");
        DataCache cache = DataCache.get(dir, 10, Integer.MAX_VALUE);
        // nothing is left to push out, so the put must end (a test timeout can't stop a busy loop)
        Thread put = new Thread(() -> cache.put("big", new byte[20]));
        put.setDaemon(true);
        put.start();
        put.join(10000);
        assertFalse("the put still runs", put.isAlive());
    }

    @Test
    public void rewritingOneKeyKeepsTheOthers() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small");
        DataCache cache = DataCache.get(dir, 40, Integer.MAX_VALUE);
        cache.put("a", "x");
        for (int i = 0; i < 10; i++) {
            cache.put("b", "y");
        }
        // the cache holds two small entries, well within its limit
        assertEquals("x", cache.getObject("a"));
    }
}
