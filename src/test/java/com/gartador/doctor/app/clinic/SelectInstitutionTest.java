/*
 * Switches the signed-in doctor to a second institute from the profile screen. It checks that the
 * residents list and the mine tab reload for that institute, and that its id, name and doctorType
 * are stored in shared preferences.
 */
package com.gartador.doctor.app.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.util.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** C2: the doctor switches to another institute; the mine and residents tabs reload for it. */
@RunWith(ServerRunner.class)
public class SelectInstitutionTest {

    @Test
    public void switchingInstituteReloadsMineAndResidents() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("居民");
        // The regex only checks that a list with a count, a name, a sex and an age is shown; the
        // second institute's resident must be absent.
        assertTrue(app.texts().matches(".*\\(\\d+\\) \\| [^|]+ \\| [男女] \\| \\d+岁.*") && !app.texts().contains("冯丽"));
        app.click("我的");
        assertTrue(app.texts().contains("诊所信息"));
        app.click("clinic_doctor_layout");
        app.click("layout_doctor_institution");
        // The institution list shows the doctor's role next to each institute.
        assertTrue(app.texts().contains("管理员 | 青山社区卫生室 | 普通成员 | 绿水镇中心诊所"));
        app.click("绿水镇中心诊所");
        // Backing out of the list returns to the info screen, which already shows the chosen
        // institute.
        app.back();
        assertEquals("绿水镇中心诊所", DoctorProfileTest.text(app, "tv_doctor_institution"));
        app.back();

        Context c = RuntimeEnvironment.getApplication();
        assertEquals(2, SharedPrefsUtils.getSharedValue(c, "instituteId", 0));
        // The stored doctorType follows the role at the chosen institute and is what hides the
        // clinic information entry below.
        assertEquals(4, SharedPrefsUtils.getSharedValue(c, "doctorType", 0));
        assertEquals("绿水镇中心诊所", SharedPrefsUtils.getSharedValue(c, "instituteName", ""));
        // an ordinary member there: no clinic information entry
        assertEquals("绿水镇中心诊所", DoctorProfileTest.text(app, "tv_clinic_name"));
        assertFalse(app.texts().contains("诊所信息"));
        app.click("居民");
        assertTrue(app.texts().contains("(2) | 冯丽 | 女 | 61岁 | 赵敏 | 36岁"));
    }
}
