/*
 * Tests editing the signed-in doctor's profile. One test goes from the mine tab to the info screen
 * and changes name, age, sex, rank, avatar and description, then checks each value in the stub
 * server's doctors table and in shared preferences. Along the way it forces a refused upload, an
 * unreachable server and an unreadable file, and checks that each frees the loading dialog. The
 * second test covers an empty name and the read-only view a member gets of a colleague. The text
 * helper is also called by other tests in this package.
 */
package com.gartador.doctor.app.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.clinic.member.ClinicMemberActivity;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;

import stubserver.StubServer;

/** C1: the doctor edits the profile from the mine tab; each change is saved on the server. */
@RunWith(ServerRunner.class)
public class DoctorProfileTest {

    /** A photo in the phone's gallery, as a camera app leaves it. */
    static void addPicture() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is inserted with empty ContentValues, so it has no size until the update below.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            ContentValues scanned = new ContentValues();
            // The size comes from the file the JPEG was just written to, found through the DATA
            // column of the same row.
            scanned.put(MediaStore.Images.Media.SIZE, new File(c.getString(0)).length());
            resolver.update(uri, scanned, null, null);
        }
    }

    /** Picks the photo in the image picker (after the camera cell) and confirms. */
    static void pickPicture(AppDriver app) {
        // The picker's grid is reached by position: it is the second child of the root view under
        // the content frame.
        GridView grid = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) app.current()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Position 1 is the photo added by addPicture, since position 0 is the camera cell.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        app.click("完成(1/1)");
        // the upload runs while the loading dialog shows
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            app.wait(50);
        }
    }

    /**
     * Reads the text of the TextView found by id name; other tests call it for their own screens.
     */
    static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void editsProfileFromMineTab() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        addPicture();
        AppDriver app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("clinic_doctor_layout");
        assertTrue(app.current() instanceof ClinicDoctorInfoActivity);

        app.click("doctor_name_layout");
        app.type("edit_info", "王大夫");
        app.click("完成");
        app.click("doctor_age_layout");
        app.type("edit_info", "45");
        app.click("完成");
        // Confirming the sex and rank pickers accepts their current selection, which the server
        // checks below expect to be sex 1 and the asserted rank.
        app.click("doctor_sex_layout");
        app.click("确定");
        app.click("doctor_job_layout");
        app.click("确定");
        // an upload that is refused, or reaches no server, is told and frees its thread and screen
        app.click("doctor_head_layout");
        // The upload made while picking meets a server refusal with the given message, which the
        // app then shows as its toast.
        app.refused("图片过大", false, () -> pickPicture(app));
        assertEquals("图片过大", app.toast());
        // After the refusal, the upload's thread must not stay parked.
        assertFalse(app.uploadThreadParked());
        app.click("doctor_head_layout");
        // Picking inside unreachable makes the upload fail to connect; the app shows its generic
        // server error and hides the loading dialog.
        app.unreachable(() -> pickPicture(app));
        assertEquals("服务器异常,请稍后再试", app.toast());
        assertFalse(((BaseActivity) app.current()).loadingDialog.isShowing());
        // a picked picture that can't be read ends the dialog too
        app.click("doctor_head_layout");
        // choose hands back a file that was never written, so the upload cannot read it; waitUntil
        // then waits for the dialog to close.
        app.choose(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg"));
        app.waitUntil(() -> !((BaseActivity) app.current()).loadingDialog.isShowing());
        assertFalse(((BaseActivity) app.current()).loadingDialog.isShowing());
        app.click("doctor_head_layout");
        pickPicture(app);
        app.type("doctor_profile", "擅长慢病管理");
        assertEquals("王大夫", text(app, "doctor_name"));
        assertEquals("男", text(app, "doctor_sex"));
        app.back();

        JsonObject doctor = server.store.find("doctors", "doctorId", "1");
        assertEquals("王大夫", doctor.get("name").getAsString());
        assertEquals(45, doctor.get("age").getAsInt());
        assertEquals(1, doctor.get("sex").getAsInt());
        assertEquals("主任医师", doctor.get("ranks").getAsString());
        assertEquals("擅长慢病管理", doctor.get("desc").getAsString());
        // the avatar is the picked photo, served back by the server
        assertTrue(new URL(doctor.get("portrait").getAsString()).openStream().read() >= 0);
        assertEquals(doctor.get("portrait").getAsString(),
                SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "portrait", ""));
        // the mine tab reloaded the header
        assertEquals("王大夫", text(app, "tv_name"));
    }

    @Test
    public void emptyNameIsRefusedAndMembersSeeColleaguesReadOnly() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ClinicDoctorInfoActivity.class));
        app.click("doctor_name_layout");
        // An emptied name is refused on the edit screen itself, which stays open.
        app.type("edit_info", "");
        app.click("完成");
        assertEquals("请输入姓名", app.toast());
        assertTrue(app.current() instanceof DoctorInfoCompileActivity);

        // an ordinary member opens a colleague from the team list: nothing can be changed
        SharedPrefsUtils.putSharedValue(RuntimeEnvironment.getApplication(), "doctorType", 4);
        AppDriver member = new AppDriver();
        member.launch(new Intent(RuntimeEnvironment.getApplication(), ClinicMemberActivity.class));
        // Tapping a colleague in the team list opens the same info screen filled with that
        // colleague's data.
        member.click("李医生");
        app = member;
        assertTrue(app.current() instanceof ClinicDoctorInfoActivity);
        assertEquals("主治医师", text(app, "doctor_job"));
        // For a member, tapping the sex row opens no picker: the value stays and the picker title
        // never appears.
        app.click("doctor_sex_layout");
        assertEquals("女", text(app, "doctor_sex"));
        assertTrue(!app.texts().contains("性别选择"));

        // a colleague whose profile has no description: leaving it sends no change
        app.back();
        // This DoctorInfo has a name, an empty portrait and a rank but no description, so leaving
        // the screen has nothing to send.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ClinicDoctorInfoActivity.class)
                .putExtra("doctorInfo", new Gson().fromJson("{\"name\":\"李医生\",\"portrait\":\"\",\"ranks\":\"主治医师\"}", DoctorInfo.class)));
        app.back();
        // The signed-in doctor's record, id 1, gained no ranks field, so no save was sent on
        // leaving.
        assertFalse(server.store.find("doctors", "doctorId", "1").has("ranks"));
    }
}
