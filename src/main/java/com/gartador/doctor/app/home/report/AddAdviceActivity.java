/*
 * Edits a description text and an advice text, each with its own grid of attached images, and
 * returns all four to the calling screen. initView2 binds the views and seeds both image lists
 * from the launching intent's extras. initData wires the listeners and prefills both texts. Picker
 * and common-content results flow back through onActivityResult, which appends to the lists or the
 * texts. The "完成" action refuses to finish until both texts are non-empty, then returns RESULT_OK
 * with the texts and both image lists.
 */
package com.gartador.doctor.app.home.report;

import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.msg.chat.adapter.PhotoAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;

public class AddAdviceActivity extends BaseActivity {

    private GridView advicePicGrid;
    private GridView describePicGrid;

    private EditText describeEdit;
    private EditText adviceEdit;
    private TextView adviceLengthView;
    private TextView describeLengthView;


    private PhotoAdapter describePicAdapter;
    private PhotoAdapter advicePicAdapter;

    /**
     * Full image lists backing the two adapters; the adapters are built on these exact list
     * objects, so adding to them plus notifyDataSetChanged is what refreshes the grids.
     */
    private ArrayList<ImageItem> describePics;
    private ArrayList<ImageItem> advicePics;
    /**
     * Hold only the most recent batch received, first from the launching intent and later from
     * each picker result, before it is appended to the full list.
     */
    private ArrayList<ImageItem> pickedAdvicePics;
    private ArrayList<ImageItem> pickedDescribePics;

    private BigImageDialog commonDialog;


    /**
     * Upper bound on images per grid; each picker launch is given the room left under this bound.
     */
    private int maxPicCount = 5;
    private String describe;
    private String advice;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_advice;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("补充医嘱");
        advicePicGrid = findView(R.id.report_advice_grid);
        describePicGrid = findView(R.id.report_describe_grid);
        describeEdit = findView(R.id.report_describe);
        adviceEdit = findView(R.id.report_advice);

        adviceLengthView = findView(R.id.report_advice_length);
        describeLengthView = findView(R.id.report_describe_length);

        // Multi-line text class plus disabling single-line mode and horizontal scrolling lets long
        // entries wrap onto new lines instead of scrolling sideways.
        describeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        adviceEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        describeEdit.setHorizontallyScrolling(false);
        adviceEdit.setHorizontallyScrolling(false);
        describeEdit.setSingleLine(false);
        adviceEdit.setSingleLine(false);


        // The incoming extra is copied into a fresh list, so later additions go into this list
        // rather than the caller's list.
        advicePics = new ArrayList<>();
        pickedAdvicePics = (ArrayList<ImageItem>) getIntent().getSerializableExtra("advicePic");
        advicePics.addAll(pickedAdvicePics);
        advicePicAdapter = new PhotoAdapter(context, advicePics);
        advicePicAdapter.setShowDelete(true);
        advicePicGrid.setAdapter(advicePicAdapter);

        describePics = new ArrayList<>();
        pickedDescribePics = (ArrayList<ImageItem>) getIntent().getSerializableExtra("describePic");
        describePics.addAll(pickedDescribePics);
        describePicAdapter = new PhotoAdapter(context, describePics);
        describePicAdapter.setShowDelete(true);
        describePicGrid.setAdapter(describePicAdapter);


        // Initial limit only; each grid's click handler resets it to the remaining room just
        // before opening the picker.
        ImagePicker.getInstance().setSelectLimit(maxPicCount);


    }

    @Override
    public void initData() {

        setOnClick(findView(R.id.report_describe_common));
        setOnClick(findView(R.id.report_advice_common));
        titleBar.addAction(new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View v) {
                // Both texts are read on each tap, so the returned values reflect any edits or
                // appended common phrases up to that moment.
                advice = adviceEdit.getText().toString();
                describe = describeEdit.getText().toString();
                // The description is checked first, so when both are empty only the description
                // prompt is shown.
                if (TextUtils.isEmpty(describe)) {
                    ToastUtil.showToastWithDuration(context, "请输入症状描述", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(advice)) {
                    ToastUtil.showToastWithDuration(context, "请输入指导意见", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("describe", describe);
                intent.putExtra("advice", advice);
                // Image lists are returned under the same keys they were read from, so the caller
                // can pass them straight back in on a later launch.
                intent.putExtra("advicePic", advicePics);
                intent.putExtra("describePic", describePics);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        describeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count against 255, for example "12/255"; the counter
                // itself does not stop input beyond 255.
                describeLengthView.setText(s.toString().length() + "/" + 255);
            }
        });
        adviceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adviceLengthView.setText(s.toString().length() + "/" + 255);
            }
        });
        advicePicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the image count is the cell just past the last image. With 3
                // images it opens the picker limited to 5 - 3 = 2 more, under request code 4.
                if (position == advicePics.size()) {
                    ImagePicker.getInstance().setSelectLimit(maxPicCount - advicePics.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    startActivityForResult(intent, 4);
                } else {
                    if (commonDialog == null)
                        commonDialog = new BigImageDialog(context);
                    commonDialog.show();
                    commonDialog.showImages(advicePicAdapter.getImages());
                }
            }
        });
        describePicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the advice grid but for description images, under request code 5 so
                // the result lands in the description list.
                if (position == describePics.size()) {
                    ImagePicker.getInstance().setSelectLimit(maxPicCount - describePics.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    startActivityForResult(intent, 5);
                } else {
                    if (commonDialog == null)
                        commonDialog = new BigImageDialog(context);
                    commonDialog.show();
                    commonDialog.showImages(describePicAdapter.getImages());
                }
            }
        });

        // Prefilling runs after the watchers are registered, so the counters show the prefilled
        // lengths right away.
        describeEdit.setText(getIntent().getStringExtra("describe"));
        adviceEdit.setText(getIntent().getStringExtra("advice"));

    }

    @Override
    public void processClick(View view) {
        // Both buttons open the same common-content screen, told which field by type 1 or 2, and
        // use request codes 6 and 7 so the result goes back to the matching field.
        switch (view.getId()) {
            case R.id.report_describe_common:
                Intent intent1 = new Intent(context, ReportCommonContentActivity.class);
                intent1.putExtra("type", 1);
                startActivityForResult(intent1, 6);
                break;
            case R.id.report_advice_common:
                Intent intent2 = new Intent(context, ReportCommonContentActivity.class);
                intent2.putExtra("type", 2);
                startActivityForResult(intent2, 7);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004: result code of the image picker
        if (resultCode == 1004) {
            // Request code 4 came from the advice grid and 5 from the description grid; a null
            // result list adds nothing.
            if (requestCode == 4) {
                pickedAdvicePics = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (pickedAdvicePics != null) {
                    loadingDialog.showMessage(getString(R.string.loading_submit));
                    // New picks are appended after the existing images rather than replacing them.
                    advicePics.addAll(pickedAdvicePics);
                    advicePicAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 5) {
                pickedDescribePics = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (pickedDescribePics != null) {
                    loadingDialog.showMessage(getString(R.string.loading_submit));
                    describePics.addAll(pickedDescribePics);
                    describePicAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                String des = describeEdit.getText().toString();
                // The chosen phrase is joined to existing text with a semicolon. Existing "fever"
                // plus "cough" gives "fever;cough"; an empty field gives just "cough".
                String content = (TextUtils.isEmpty(des) ? "" : (des + ";")) + data.getStringExtra("data");
                describeEdit.setText(content);
                describeEdit.requestFocus();
                // Putting the cursor at the end lets typing continue after the appended phrase.
                describeEdit.setSelection(content.length());
            } else if (requestCode == 7) {
                String adv = adviceEdit.getText().toString();
                String content = (TextUtils.isEmpty(adv) ? "" : (adv + ";")) + data.getStringExtra("data");
                adviceEdit.setText(content);
                adviceEdit.requestFocus();
                adviceEdit.setSelection(adviceEdit.getText().toString().length());
            }
        }
    }
}
