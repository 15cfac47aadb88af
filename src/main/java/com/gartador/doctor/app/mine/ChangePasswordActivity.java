/*
 * Lets the user change the password. initView2 binds the views, initData registers the two
 * clickable views, and processClick dispatches on view id. One id toggles masking of the
 * new-password field; the other runs checkInput and then updatePassword. checkInput fills the
 * oldPassword and newPassword fields, which updatePassword and its callback read later, so it must
 * run first. On a "000" reply the new password replaces the one stored in shared preferences under
 * "password", and the screen closes.
 */
package com.gartador.doctor.app.mine;

import aio.yftx.library.http.HttpResult;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

public class ChangePasswordActivity extends BaseActivity {
    private EditText oldPasswordEdit, newPasswordEdit;
    private ImageView passwordToggle;
    private Button submitBtn;
    private String newPassword, oldPassword;
    /**
     * Starts true to match initView2, which shows the new password as plain text. Only the
     * new-password field is ever toggled; the old-password field is left as the layout defines it.
     */
    private boolean passwordVisible = true;
    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("修改密码");
        oldPasswordEdit = (EditText) findView(R.id.change_old_password);
        newPasswordEdit = (EditText) findView(R.id.change_new_password);
        passwordToggle = (ImageView) findView(R.id.change_password_show);
        submitBtn = (Button) findView(R.id.change_password_btn);
        // HideReturnsTransformationMethod displays the characters unmasked.
        newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        passwordToggle.setImageResource(R.mipmap.ic_show_password);
    }

    @Override
    public void initData() {
        setOnClick(passwordToggle);
        setOnClick(submitBtn);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_show:
                // Flips the flag and the icon. Visible switches to masked text with
                // PasswordTransformationMethod, and masked switches back to plain.
                if (!passwordVisible){
                    passwordVisible = true;
                    passwordToggle.setImageResource(R.mipmap.ic_show_password);
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordVisible = false;
                    passwordToggle.setImageResource(R.mipmap.ic_hide_password);
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                break;
            case R.id.change_password_btn:
                if (checkInput()) {
                    updatePassword();
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing a toast: old
     * password empty, new password empty, new password shorter than 6 characters, old password not
     * matching the stored one, new password equal to the old. For example, a new password "12345"
     * fails the length check before the stored password is compared.
     */
    private boolean checkInput() {
        oldPassword= oldPasswordEdit.getText().toString();
        newPassword= newPasswordEdit.getText().toString();
        // The stored password is read with "" as default. The empty-input checks come first, so an
        // empty old password never reaches this comparison.
        String passWord = (String) SharedPrefsUtils.getSharedValue(context, "password", "");
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.showToast(context, "请输入当前密码");
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToast(context, "请输入新密码");
            return false;
        }

        if (newPassword.length() < 6) {
            ToastUtil.showToast(context, "请输入6-16位新密码");
            return false;
        }
        if (!oldPassword.equals(passWord)) {
            ToastUtil.showToast(context, "当前密码错误,请检查");
            return false;
        }
        if (oldPassword.equals(newPassword)) {
            ToastUtil.showToast(context, "原密码不可以跟新修改的密码重复");
            return false;
        }
        return true;
    }

    /**
     *  修改密码
     */
    private void updatePassword() {
        // The dialog is dismissed in onCompleted or onError, whichever the request ends with.
        loadingDialog.setMessage("正在修改...");
        loadingDialog.show();
        ApiRequest.updatePassWord(oldPassword,newPassword ,new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // A code of "000" counts as success. The new password is stored so the next
                // checkInput compares against it.
                if (httpResult.code.equals("000")) {
                    ToastUtil.showToast(context, "修改成功");
                    SharedPrefsUtils.putSharedValue(context, "password", newPassword);
                    finish();
                } else {
                    ToastUtil.showToast(context, httpResult.errorMessage);
                }
            }
        });
    }
}
