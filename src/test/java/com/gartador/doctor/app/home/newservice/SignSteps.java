package com.gartador.doctor.app.home.newservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gartador.doctor.AppDriver;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import aio.yftx.library.imagepicker.bean.ImageItem;

/** What a person does on the sign screens that the driver has no step for. */
class SignSteps {

    /** Writes a stroke on the view with a finger. */
    static void draw(View view) {
        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 40}, {80, 90}, {140, 50}, {200, 110}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Taps the item of a grid or list. */
    static void tapItem(AppDriver app, String idName, int position) {
        AdapterView<?> grid = (AdapterView<?>) app.view(idName);
        grid.performItemClick(grid.getChildAt(position), position, position);
        app.settle();
    }

    /** Answers the image picker on top as it does when a person picks a photo: result 1004 with the item. */
    static void pickPhoto(AppDriver app, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = item.b = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        Activity picker = app.current();
        picker.setResult(1004, new Intent().putExtra("extra_result_items", items));
        picker.finish();
        app.settle();
    }

    /** Lets the app work (uploads run off the main thread) until the condition holds, for up to 10 s. */
    static void until(AppDriver app, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            app.wait(100);
        }
    }
}
