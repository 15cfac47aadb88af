/*
 * Checks that with a stored login the launcher reaches the main screen, whose pager has four pages
 * and starts on the first. Each tab title is clicked in the order 1, 2, 3, 0, and after each click
 * every page is checked for its fragment class and for being on screen only when it is the
 * selected one.
 */
package com.gartador.doctor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.clinic.ClinicSettingFragment;
import com.gartador.doctor.app.garden.GardenFragment;
import com.gartador.doctor.app.home.HomeClinicFragment;
import com.gartador.doctor.app.patient.PatientListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/** With a stored login the app opens on the main screen; each of its four tabs shows its page. */
@RunWith(ServerRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithFourTabsAndEachTabShowsItsPage() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launcher();
        // The wait lets the launch screens hand over to the main screen before it is inspected.
        app.wait(1500);
        assertTrue(app.current() instanceof MainActivity);
        ViewPager pager = (ViewPager) app.view("main_viewpager");
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        String[] tabs = {"首页", "居民", "园地", "我的"};
        Class<?>[] pages = {HomeClinicFragment.class, PatientListFragment.class, GardenFragment.class, ClinicSettingFragment.class};
        // Visiting page 0 last checks a return to the first tab after the others, not only the
        // starting state.
        for (int i : new int[]{1, 2, 3, 0}) {
            app.click(tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < 4; j++) {
                Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(j);
                assertEquals(pages[j], page.getClass());
                // The message names the selected tab and the checked page, e.g. "居民 shows 园地", so
                // a failure says which page showed or hid wrongly.
                assertEquals(tabs[i] + " shows " + tabs[j], i == j, page.getView().getGlobalVisibleRect(new Rect()));
            }
        }
    }
}
