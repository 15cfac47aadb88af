/*
 * Checks the product-features editor opened with a starting text. Saving an empty text shows a
 * prompt and keeps the screen open, while saving typed text finishes it with RESULT_OK and the
 * text in the "features" extra.
 */
package com.gartador.doctor.app.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The features editor: it refuses an empty text with its own message and hands the text back. */
@RunWith(ServerRunner.class)
public class CompileFeaturesActivityTest {

    @Test
    public void refusesEmptyTextAndReturnsTheTyped() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        // The launched activity is kept because its result code and result intent are read from
        // its Robolectric shadow after it finishes.
        Activity editor = app.launch(new Intent(RuntimeEnvironment.getApplication(), CompileFeaturesActivity.class)
                .putExtra("features", "上门服务"));
        assertTrue(app.texts().startsWith("产品特点 | 保存 | 上门服务"));
        app.type("compile_features_edit", "");
        app.click("保存");
        assertEquals("请输入产品特点", app.toast());
        app.type("compile_features_edit", "上门服务，夜间急诊");
        app.click("保存");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("上门服务，夜间急诊", shadowOf(editor).getResultIntent().getStringExtra("features"));
    }
}
