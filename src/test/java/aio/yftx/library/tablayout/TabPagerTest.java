package aio.yftx.library.tablayout;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.mall.demand.DoctorDemandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A tab bar as the demand list uses it: a tap on a tab turns the pager to its page, a swipe moves the tab. */
@RunWith(ServerRunner.class)
public class TabPagerTest {

    @Test
    public void tappingATabMovesThePager() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), DoctorDemandActivity.class));
        ViewPager pager = (ViewPager) app.view("vp");
        app.click("已处理");
        assertEquals(2, pager.getCurrentItem());
        app.click("全部");
        assertEquals(0, pager.getCurrentItem());
    }
}
