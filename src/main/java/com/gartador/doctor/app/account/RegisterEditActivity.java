/*
 * One screen serves to edit a single text field, either a person's name or a hospital name,
 * selected by the type extra (0 or 1). The type sets the title, the hint and the input filters,
 * and the data extra pre-fills the text. A clear icon is visible only while the field holds text.
 * On complete the text is length-checked and returned to the caller under data with RESULT_OK.
 */
package com.gartador.doctor.app.account;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;

public class RegisterEditActivity extends BaseActivity {
    private TextView titleView;

    private EditText editText;
    private ImageView clearIcon;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_edit;
    }

    @Override
    public void initView2() {
        editText = (EditText) findView(R.id.edit_info);
        clearIcon = (ImageView) findView(R.id.iv_del);
        titleView = (TextView) findView(R.id.title_name);

        // Any type other than 0 or 1 keeps the layout's own title and hint and adds no filters.
        switch (getIntent().getIntExtra("type", 0)) {
            case 0:
                titleView.setText("填写姓名");
                editText.setHint("请输入您的姓名");
                ViewUtil.setNameFilter(editText, 10);
                // Plain single-line text keyboard for the name.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:
                titleView.setText("所属医院");
                editText.setHint("请输入所属医院/卫生室/诊所名称");
                // Drops a lone typed space. When the inserted text is exactly " " it is replaced
                // by nothing, and returning null keeps any other input as typed. A paste such as
                // "a b" is not a lone space, so it passes through unchanged.
                InputFilter f = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.equals(" ")) {
                            return "";
                        }
                        return null;
                    }
                };
                // setFilters replaces any filters from the layout, and the filters run in array
                // order, so the 16-character limit applies before the space filter.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), f});
                break;
            default:
                break;
        }

        // Pre-filling happens after the filters are installed, so the incoming text goes through
        // them too; a stored hospital name longer than 16 characters is cut to 16.
        editText.setText(getIntent().getStringExtra("data"));
    }

    @Override
    public void initData() {
        setOnClick(findView(R.id.title_back));
        setOnClick(findView(R.id.title_complete));
        setOnClick(clearIcon);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // as the icon appears and disappears.
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                editText.setText("");
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_complete:
                String content = editText.getText().toString();
                // Both types reject text of zero or one character, each with its own message. The
                // type is read again from the intent on every tap.
                if (content.length() <= 1 && getIntent().getIntExtra("type", 0) == 0) {
                    ToastUtil.showShortToast("姓名长度为2-6");
                    return;
                } else if (content.length() <= 1 && getIntent().getIntExtra("type", 0) == 1) {
                    ToastUtil.showShortToast("医院名称长度为2-16");
                    return;
                }

                // For any other type value, a one-character entry passes the checks above, and
                // this check still rejects an empty field.
                if (!TextUtils.isEmpty(content)) {
                    Intent intent = new Intent();
                    intent.putExtra("data", content);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(context, "请填写资料");
                }
                break;
        }

    }
}
