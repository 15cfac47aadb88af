/*
 * Collects a tag name and a one-character short name, then hands both to a TagAddListener. The
 * typed text is split into single-character tags in a TagFlowLayout, and tapping one of them
 * stores it as short_name. The tags are rebuilt from the input by the select button, by a touch on
 * the tag layout, or by Enter/Back in the input. tagName remembers the text from the last rebuild,
 * so submit can tell when a stored selection came from older text and discard it.
 */
package com.gartador.doctor.app.dialog;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddTagDialog extends Dialog implements View.OnClickListener {

    private Context   context;
    /**
     * May be null; submit then still validates but neither reports nor dismisses.
     */
    private TagAddListener listener;
    private TextView  submitButton, cancelButton;
    private EditText  tagNameInput;
    private List<String> tagList;
    private TagAdapter<String> tagAdapter;
    /**
     * Input text as of the last tag rebuild, not the live text; submit compares the two.
     */
    private String tagName      = "";
    /**
     * Set only by tapping a character tag. Submit clears it when the input was edited since the last refresh.
     */
    private String short_name = "";
    private TextView selectShortButton;
    private TagFlowLayout tagFlowLayout;

    public AddTagDialog(Context context, int themeResId, TagAddListener listener) {
        super(context,themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_tag);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        tagNameInput = (EditText) findViewById(R.id.add_tag_name);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.add_tag_short);
        selectShortButton = (TextView) findViewById(R.id.add_tag_short_select);
        tagList = new ArrayList<>();
        // The adapter wraps tagList itself, so clearing and refilling that list followed by
        // notifyDataChanged redraws the tags.
        tagAdapter = new TagAdapter<String>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag view is inflated with no parent; the flow layout adds it itself.
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.add_tag_text, null);
                tv.setText(s);
                return tv;
            }

        };
        tagFlowLayout.setAdapter(tagAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // position indexes tagList, which holds one character of tagName per entry; for
                // input "Heart", tapping position 1 stores "e".
                short_name = tagList.get(position);
                return false;
            }
        });
        tagFlowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the tag area first rebuilds the tags from the current input;
                // returning false leaves the event unconsumed, so the layout's own tag handling
                // still runs.
                updateTagsFromInput();
                return false;
            }
        });
        tagNameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, so a rebuild may run twice; that is
                // harmless because each rebuild replaces the list. Returning false lets the key
                // keep its normal effect.
                if(keyCode == KeyEvent.KEYCODE_ENTER ||keyCode == KeyEvent.KEYCODE_BACK){
                    //键盘回车键或返回键触发的事件
                    //更新标签
                    updateTagsFromInput();
                }
                return false;
            }
        });
        selectShortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rebuild as updateTagsFromInput.
                tagName = tagNameInput.getText().toString();
                if (!TextUtils.isEmpty(tagName)) {
                    tagList.clear();
                    for (int i = 0; i < tagName.length(); i++) {
                        tagList.add(tagName.charAt(i) + "");
                    }
                    tagAdapter.notifyDataChanged();
                }
            }
        });

    }

    /**
     * Copies the input into tagName; if it is non-empty, replaces tagList with one entry per char
     * and redraws. Example: "ab" gives tags "a" and "b". On empty input tagName becomes "" but the
     * old tags stay on screen.
     */
    private void updateTagsFromInput() {
        tagName = tagNameInput.getText().toString();
        if (!TextUtils.isEmpty(tagName)) {
            tagList.clear();
            for (int i = 0; i < tagName.length(); i++) {
                tagList.add(tagName.charAt(i) + "");
            }
            tagAdapter.notifyDataChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.submit:
                String currentName = tagNameInput.getText().toString();
                // A changed input means short_name was picked from stale tags, so it is cleared
                // and the tags are rebuilt. Example: rebuilt on "abc", tapped "b", then edited to
                // "abd": submit clears "b" and shows the toast asking for a short name.
                if (!currentName.equals(tagName)) {
                    short_name = "";
                    updateTagsFromInput();
                }
                // After the possible rebuild, tagName equals the current input.
                if (TextUtils.isEmpty(tagName)) {
                    ToastUtil.showToastWithDuration(context, "请输入标签名称", Toast.LENGTH_SHORT);
                    break;
                }
                if (TextUtils.isEmpty(short_name)) {
                    ToastUtil.showToastWithDuration(context, "请选择标签简称", Toast.LENGTH_SHORT);
                    break;
                }
                // Report and dismiss happen together, and only when a listener was given.
                if (listener != null) {
                    listener.onTagAdded(tagName, short_name);
                    dismiss();
                }
                break;
        }
    }

    /**
     * Receives the full name and the single character chosen from it.
     */
    public interface TagAddListener {
        void onTagAdded(String name, String short_name);
    }

}
