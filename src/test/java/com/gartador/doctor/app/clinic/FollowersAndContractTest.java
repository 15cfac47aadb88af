/*
 * Walks from the mine tab to the followers list and the contract screen. It checks a name search,
 * the patient screen a follower opens and the contract sums, then checks the contract screen with
 * no contract in the store.
 */
package com.gartador.doctor.app.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.clinic.income.MineIncomeActivity;
import com.gartador.doctor.app.patient.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** C6: the doctor's followers, searched by name, and the contract's figures computed from its purchases. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowersAndContractTest {

    @Test
    public void followersAndContractFigures() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("关注我的人");
        assertTrue(app.texts().contains("关注我的人(2) | 郑伟 | 男 | 52岁 | 吴敏 | 女 | 36岁"));
        // Typing one character filters the list, and the count in the title drops from 2 to 1.
        app.type("search_edit", "吴");
        assertTrue(app.texts().contains("关注我的人(1) | 吴敏 | 女 | 36岁"));
        app.click("吴敏");
        assertTrue(app.current() instanceof PatientInfoActivity);
        // Two backs leave the patient screen and then the followers list, returning to the mine
        // tab.
        app.back();
        app.back();

        app.click("我的合约");
        assertTrue(app.current() instanceof MineIncomeActivity);
        // 1495.00 + 1200.50 of 10000.00 bought
        assertTrue(app.texts().contains("合约金额 | ¥10000.00 | 已完成 | ¥2695.50 | 未完成 | ¥7304.50 | 截止日期 | 2026-12-31 | 保证金 | ¥2000.00"));
        assertTrue(app.texts().contains("采购明细 | 金额 | 2026-02-15 | 电子血压计 | 5 | ¥1495.00"));
    }

    @Test
    public void noContractShowsZerosAndTheEmptyNote() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        // The stored contract is removed before the screen opens, leaving it nothing to compute
        // from.
        server.store.list("contracts").remove(0);
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MineIncomeActivity.class));
        // With no contract, both totals fall back to zero, formatted with two decimals.
        assertEquals("¥0.00", DoctorProfileTest.text(app, "spend_statistics_total_spend"));
        assertEquals("¥0.00", DoctorProfileTest.text(app, "spend_statistics_last_number"));
        assertTrue(app.texts().contains("暂未签订合约"));
    }
}
