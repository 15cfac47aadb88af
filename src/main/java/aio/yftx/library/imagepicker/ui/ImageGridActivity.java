/*
 * Shows the device's images in a three-column grid, with a camera cell first when that setting is
 * on, and returns the chosen paths. In single mode a tap goes to choose, which either returns the
 * path or replaces the content with a crop screen that saves a JPEG in the cache dir. In multi
 * mode taps toggle paths in selected up to the limit, and the done button returns the list. The
 * camera path, the done button and choose all end in finishWith, which wraps the paths as
 * ImageItem objects under result code 1004. Reading images and taking photos both wait for runtime
 * permissions, and onRequestPermissionsResult resumes the one that was asked for.
 */
package aio.yftx.library.imagepicker.ui;

import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.ImagePickerSettings;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.view.CropImageView;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选图页：列出设备上的图片，按 {@link ImagePicker} 的设置单选（可裁剪）或多选（有上限），
 * 以结果码 1004 返回所选，"extra_result_items" 是 ArrayList&lt;ImageItem&gt;。
 */
public class ImageGridActivity extends Activity {

    /**
     * Used as the result code in place of RESULT_OK, so callers must test for 1004.
     */
    private static final int RESULT_ITEMS = 1004;
    /**
     * REQUEST_READ and REQUEST_CAMERA tell onRequestPermissionsResult what to resume; TAKE_PICTURE
     * marks the camera's reply.
     */
    private static final int REQUEST_READ = 1, REQUEST_CAMERA = 2, TAKE_PICTURE = 3;

    /**
     * Read on each use, so settings changed while this screen is open apply to later taps.
     */
    private final ImagePickerSettings picker = ImagePicker.getInstance();
    private final List<String> images = new ArrayList<>();
    /**
     * Paths in the order they were picked; the done button returns this list.
     */
    private final List<String> selected = new ArrayList<>();
    private BaseAdapter adapter;
    private Button doneButton;
    /**
     * The media-store row the camera writes into. It is saved in the instance state because the
     * activity can be recreated while the camera runs.
     */
    private Uri photoUri;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // Each cell is a third of the screen width in pixels, e.g. 360 px on a 1080 px screen;
        // thumbnails are also loaded at that size.
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        TextView back = text("返回", 16);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = text("图片", 18);
        title.setGravity(Gravity.CENTER);
        doneButton = new Button(this);
        // Only multi mode needs a done button, since single mode returns on the tap.
        doneButton.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF333333);
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter = new GridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, position 0 is the camera and image i sits at
                // position i + 1.
                if (position < cameraCells()) {
                    takePicture();
                } else {
                    toggle(images.get(position - cameraCells()));
                }
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Sets the counter text and disables the button while nothing is picked.
        updateDone();

        // API 33 and up use the image-only media permission. If it is missing, loadImages waits
        // for onRequestPermissionsResult.
        if (granted(REQUEST_READ, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private TextView text(String text, int sp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setPadding(30, 0, 30, 0);
        return view;
    }

    private int cameraCells() {
        return picker.isShowCamera() ? 1 : 0;
    }

    /** 已有这些权限时返回 true，否则去申请 */
    private boolean granted(int requestCode, String... permissions) {
        // Below API 23 permissions come at install, so the method returns true. One missing
        // permission requests the whole list at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, requestCode);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled, so nothing resumes.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Any other request code resumes taking a picture.
        if (requestCode == REQUEST_READ) {
            loadImages();
        } else {
            takePicture();
        }
    }

    /** 设备上的图片，新的在前 */
    private void loadImages() {
        // Reads only the file-path column, skips rows of size 0, and sorts newest first by
        // DATE_ADDED.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0", null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Each run appends to images rather than replacing them.
        adapter.notifyDataSetChanged();
    }

    /** 单选时选定这一张，多选时在选中与未选间切换 */
    private void toggle(String path) {
        if (!picker.isMultiMode()) {
            choose(path);
            return;
        }
        // remove returns false when the path was not picked, so one call both unpicks and tests
        // membership. Example with a limit of 9: a tenth new pick shows the toast and changes
        // nothing.
        if (!selected.remove(path)) {
            if (selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneButton.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void takePicture() {
        // In multi mode the photo joins the picks, so a full list blocks the camera.
        if (picker.isMultiMode() && selected.size() >= picker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // From API 29 the camera writes through the media store without the storage permission.
        String[] permissions = Build.VERSION.SDK_INT >= 29 ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (granted(REQUEST_CAMERA, permissions)) {
            // 相机把照片直接写进媒体库里新建的一条
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, photoUri), TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes go only to super.
        if (requestCode != TAKE_PICTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // Deletes the empty row that was made before the camera started.
            getContentResolver().delete(photoUri, null, null);
            return;
        }
        // The DATA column gives the file path of the new row, so the photo is then handled like a
        // grid image.
        Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        if (picker.isMultiMode()) {
            selected.add(path);
            // In multi mode a new photo ends the screen at once and is returned with the earlier
            // picks.
            finishWith(selected);
        } else {
            choose(path);
        }
    }

    /** 单选选定一张：要裁剪就先裁 */
    private void choose(String path) {
        if (picker.isCrop()) {
            showCrop(path);
        } else {
            finishWith(Collections.singletonList(path));
        }
    }

    private void showCrop(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 大图先缩小到长边不过 2048 像素
        options.inSampleSize = 1;
        // inSampleSize doubles until the long side fits within 2048 times the factor. Example: a
        // 5000×3000 image goes 1→2→4, since 5000 > 4096 at 2, and decodes at 1250×750.
        while (Math.max(options.outWidth, options.outHeight) > 2048 * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        // The first decode only filled outWidth and outHeight; this switches on pixel decoding.
        options.inJustDecodeBounds = false;
        final CropImageView cropView = new CropImageView(this);
        cropView.setBackgroundColor(Color.BLACK);
        cropView.setImage(BitmapFactory.decodeFile(path, options), picker.getFocusWidth(), picker.getFocusHeight());
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A time-stamped name gives each crop its own file in the cache dir.
                File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The crop is requested at outPutX × outPutY and written as JPEG at quality
                    // 90.
                    cropView.crop(picker.getOutPutX(), picker.getOutPutY())
                            .compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    // On a write error the crop screen stays open, so the user can press done
                    // again.
                    Toast.makeText(ImageGridActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                finishWith(Collections.singletonList(file.getAbsolutePath()));
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the grid in the same activity; leaving by back returns no items.
        setContentView(root);
    }

    private void finishWith(List<String> paths) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            ImageItem item = new ImageItem();
            item.path = path;
            // uri gets the same plain file path, not a content URI.
            item.uri = path;
            items.add(item);
        }
        // The list can go in the Intent as Serializable because both ArrayList and ImageItem are.
        setResult(RESULT_ITEMS, new Intent().putExtra("extra_result_items", items));
        finish();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The camera cell comes first, then one cell per image.
            return cameraCells() + images.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The camera cell is built fresh on each call and is never reused, since the reuse
            // check below needs a FrameLayout.
            if (position < cameraCells()) {
                TextView camera = text("拍照", 16);
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(0xFF666666);
                camera.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                return camera;
            }
            // A recycled view that is not an image cell, such as the camera TextView, is replaced
            // with a new cell.
            if (!(view instanceof FrameLayout)) {
                FrameLayout cell = new FrameLayout(ImageGridActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(ImageGridActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, cellSize, cellSize);
                TextView check = text("✓", 14);
                check.setPadding(12, 0, 12, 0);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                view = cell;
            }
            FrameLayout cell = (FrameLayout) view;
            String path = images.get(position - cameraCells());
            // Loaded at cell size and center-cropped, so large photos are not decoded at full size
            // for a thumbnail.
            picker.getImageLoader().displayImage(ImageGridActivity.this, path, (ImageView) cell.getChildAt(0), cellSize, cellSize);
            View check = cell.getChildAt(1);
            // The check mark shows only in multi mode: green when the path is picked, translucent
            // black otherwise.
            check.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
            check.setBackgroundColor(selected.contains(path) ? 0xFF1AAD19 : 0x66000000);
            return cell;
        }
    }
}
