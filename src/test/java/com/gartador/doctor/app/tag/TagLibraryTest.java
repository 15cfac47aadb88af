/*
 * Opens the tag picker for resident 104 and goes to the tag manager through 编辑标签; setUp asserts
 * that the manager is showing, so each test starts there. The tests add and delete tags through
 * the UI, then check the toasts, the screen texts and the stub store's tags and patients lists,
 * including the picker's reload after going back.
 */
package com.gartador.doctor.app.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** P9 the clinic's tag library: add a tag with its short name, delete one. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TagLibraryTest {
    private Store store;
    private AppDriver app;

    @Before
    public void tagPicker() throws Exception {
        store = AppDriver.server().store;
        AppDriver.signedIn();
        app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), CompileTagActivity.class).putExtra("patientId", "104"));
        app.click("编辑标签");
        assertTrue(app.current() instanceof ManagerTagActivity);
    }

    @Test
    public void addsAndDeletesTags() {
        app.click("新建标签  >");
        app.type("add_tag_name", "冠心病");
        // The short-name selector opens a set of choices, from which 心 is tapped next.
        app.click("add_tag_short_select");
        app.click("心");
        app.click("submit");
        assertEquals("添加标签成功", app.toast());
        assertTrue(app.texts().contains("冠心病"));
        // Joining the two fields with a space lets one assertion check that the stored short name
        // is 心 and the tag type is 2.
        assertEquals("心 2", store.find("tags", "name", "冠心病").get("shortName").getAsString() + " "
                + store.find("tags", "name", "冠心病").get("tagType").getAsString());

        // the first row is 高血压, which resident 104 carries
        app.click("manager_tag_delete");
        // Deleting the tag also strips it from resident 104's labelArray, which ends up empty.
        assertEquals("删除标签成功", app.toast());
        assertFalse(app.texts().contains("高血压"));
        assertEquals("[]", store.find("patients", "patientId", "104").get("labelArray").toString());

        // back on the picker the list is reloaded
        app.back();
        // Returning to the picker shows the new tag and no longer shows the deleted one.
        assertTrue(app.current() instanceof CompileTagActivity);
        assertTrue(app.texts().contains("冠心病"));
        assertFalse(app.texts().contains("高血压"));
    }

    @Test
    public void addTagRules() {
        app.click("新建标签  >");
        app.click("submit");
        assertEquals("请输入标签名称", app.toast());
        // The rules are checked in order: an empty name is refused first, then a name with no
        // short name, and each submit stops at its toast.
        app.type("add_tag_name", "独居老人");
        app.click("add_tag_short_select");
        app.click("submit");
        assertEquals("请选择标签简称", app.toast());
        // a name the clinic has already is not stored twice
        app.click("独");
        app.click("submit");
        // store.where filters the tags with a predicate; a size of 1 shows that the second submit
        // added nothing.
        assertEquals(1, store.where("tags", t -> t.get("name").getAsString().equals("独居老人")).size());
    }
}
