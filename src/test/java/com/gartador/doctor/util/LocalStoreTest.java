package com.gartador.doctor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
