/*
 * Tests that the image picker lists the media store's pictures and returns only as many as the
 * limit allows. addPicture stores a real JPEG the way a camera app would, then adds the size and
 * date a scanner would. The test grants the manifest's permissions, opens ImageGridActivity in
 * multi mode with a limit of 2, and clicks all three picture cells. It then checks the limit
 * toast, the counter on the done button, and that result code 1004 carries the first two pictures
 * clicked.
 */
package aio.yftx.library.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The image picker lists the device's pictures and hands back those picked, up to the limit. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    /** Puts a picture in the host's media store as a camera app does, with the size and time its scanner adds. */
    private static String addPicture(ContentResolver resolver, int i) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns the new row's uri; the image bytes are written through that uri next.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // A real 40x30 JPEG gives the file a nonzero length, which is read back below as its
            // size.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String path;
        // The DATA column holds the file path the store chose for the row; this path is what the
        // picker later returns.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // Size and date are set in a second update because the size can only be read once the file
        // has been written.
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.SIZE, new File(path).length());
        // DATE_ADDED counts seconds. Adding i makes each later picture one second newer, so
        // picture 2 is the newest.
        scanned.put(MediaStore.Images.Media.DATE_ADDED, 1600000000 + i);
        resolver.update(uri, scanned, null, null);
        return path;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedImagesComeBackWithCode1004() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            paths.add(addPicture(app.getContentResolver(), i));
        }
        // a person allows what the manifest asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);

        // as the feedback screen opens it with room for two more pictures (several at once is the default)
        ImagePicker.getInstance().setMultiMode(true);
        // The limit is set before the activity is built, on the shared ImagePicker instance the
        // activity reads.
        ImagePicker.getInstance().setSelectLimit(2);
        // setup() takes the activity through create, start and resume.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent(app, ImageGridActivity.class)).setup().get();
        // Runs the posted work so the grid is filled before its cells are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's layout is read by child position: child 0 is the top bar and child 1 is the
        // grid.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView cells = (GridView) root.getChildAt(1);
        // the first cell takes a photo; the pictures follow, the newest first
        assertEquals(4, cells.getCount());
        // Positions 1 to 3 skip the camera cell. Newest first, they are paths[2], paths[1] and
        // paths[0]; the third click is over the limit of 2.
        for (int position = 1; position <= 3; position++) {
            cells.performItemClick(cells.getChildAt(position), position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The toast for the refused third pick.
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        // The done button is the third child of the top bar.
        Button done = (Button) ((ViewGroup) root.getChildAt(0)).getChildAt(2);
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();

        ShadowActivity shadow = shadowOf(picker);
        // 1004 is the result code the picker sets when the selection is confirmed.
        assertEquals(1004, shadow.getResultCode());
        List<String> picked = new ArrayList<>();
        for (ImageItem item : (ArrayList<ImageItem>) shadow.getResultIntent().getSerializableExtra("extra_result_items")) {
            picked.add(item.path);
        }
        // Only the first two clicks were kept, in click order: position 1 (paths[2]), then
        // position 2 (paths[1]).
        assertEquals(Arrays.asList(paths.get(2), paths.get(1)), picked);
    }
}
