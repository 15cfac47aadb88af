/*
 * Form for entering a resident by hand: name, optional phone, age, sex and whether to bind an
 * account, posted as a map to doctor/patientInfo/addOrUpdateInfo. Typing a name searches existing
 * patients five per page and shows them in a PatientListPopup under the name field. Choosing a
 * patient fills in name and phone, and the popup's more action loads the next page. A contact-book
 * link opens AddPatientByContactActivity once READ_CONTACTS is granted. After a successful add,
 * the launching intent's pageType and from extras decide whether the page goes on to a mall order
 * or a patient code screen, or returns a result and finishes.
 */
package com.gartador.doctor.app.patient.addpatient;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.view.SwitchButton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.AppPaths;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.MallOrderActivity;
import com.gartador.doctor.app.patient.PatientCodeActivity;
import com.gartador.doctor.app.patient.SelectPatientSingleActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.PatientCodeInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.AccountValidator;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import rx.Subscriber;

/**
 * @ClassName: AddPatientHandFragment
 * @Description: 手动录入居民
 */
public class AddPatientHandFragment extends BaseFragment implements PatientListPopup.PatientPopupListener {
    private TextView enterContractView;
    private EditText nameEdit, accountEdit, ageEdit;
    private RadioButton maleRadio,femaleRadio;
    private SwitchButton bindAccountSwitch;
    private Button addButton;
    private InputMethodManager manager;
    private ImageView clearNameButton, clearAccountButton;
    private LoadingDialog loadingDialog;
    private PatientListPopup presenter;
    private LinearLayout addressBookLayout;
    /**
     * Page of the name search, starting at 1. It is reset to 1 on each non-empty name edit and
     * raised by onMoreClick.
     */
    private int pageNumber = 1;
    /**
     * Name text at the last edit; searchPatients compares it with each response's keyword to drop
     * stale results.
     */
    private String searchKeyword = "";
    /**
     * 1 when the bind-account switch is on and 0 when it is off; sent as isBindingAccount.
     */
    private int bindAccountFlag = 1;
    private InputFilter digitsOnlyFilter;
    /**
     * Read from the launching intent's pageType extra, default 0. A value of 1 hides the
     * contact-book entry and sends a newly added patient on to the mall order screen.
     */
    private int pageType ;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_patient_hand;
    }

    @Override
    public void initView() {
        // Accepts an edit only when its whole source is exactly one digit, because matches() tests
        // the full string against a single [0-9]. Returning null keeps a typed "7" as it is, while
        // a two-character paste such as "25" is replaced by "" and nothing is inserted. A deletion
        // passes "" as its source and gets "" back, so deleting still works.
        digitsOnlyFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("[0-9]");
                java.util.regex.Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.matches()) {
                    return "";
                }
                return null;
            }
        };
        manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        loadingDialog = new LoadingDialog(getActivity(), "正在新增...");

        addressBookLayout = findView(R.id.hand_address_book);

        enterContractView = findView(R.id.tv_enter_contract);
        accountEdit = findView(R.id.hand_account);
        nameEdit = findView(R.id.hand_name);
        ageEdit = findView(R.id.hand_age);
        // Together with the length filter, age holds at most three digits, so values run from 0 to
        // 999.
        ageEdit.setFilters(new InputFilter[]{digitsOnlyFilter, new InputFilter.LengthFilter(3)});
        maleRadio = findView(R.id.rb0);
        femaleRadio = findView(R.id.rb1);
        maleRadio.setChecked(true);
        bindAccountSwitch = findView(R.id.hand_switch);
        addButton = findView(R.id.hand_add);
        clearNameButton = findView(R.id.hand_name_del);
        clearAccountButton = findView(R.id.hand_account_del);
        pageType = getActivity().getIntent().getIntExtra("pageType", 0);
        System.out.println("mPageType"+pageType);

        if (pageType == 1 ) {
            System.out.println("mPageType"+pageType);
            addressBookLayout.setVisibility(View.GONE);
        }


        ViewUtil.setNameFilter(nameEdit, 10);
        // Takes the switch's initial state, so a submit made without any toggle still sends the
        // matching flag.
        bindAccountFlag = bindAccountSwitch.isChecked() ? 1 : 0;
        presenter = new PatientListPopup(getActivity(), this);

        TextView tipTextView = findView(R.id.hand_tip);
        CharSequence tipText = tipTextView.getText();
        CharSequence spannableContent = TextFormatUtil.applyColorSpan(tipText.toString(), Color.parseColor("#FB5353"), 1, 1);
        tipTextView.setText(spannableContent);
    }

    @Override
    public void initData() {
        setOnClick(enterContractView);
        setOnClick(addButton);
        setOnClick(clearAccountButton);
        setOnClick(clearNameButton);

        bindAccountSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                bindAccountFlag = isChecked ? 1 : 0;
            }
        });
        // Kept in a field so onPatientSelected can detach it while it fills in the name.
        nameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit restarts the search at page 1; an empty name hides the popup
                // instead of searching.
                searchKeyword = s.toString();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    clearNameButton.setVisibility(View.VISIBLE);
                    pageNumber = 1;
                    searchPatients();
                } else {
                    clearNameButton.setVisibility(View.GONE);
                    presenter.dismiss();
                }

            }
        };

        nameEdit.addTextChangedListener(nameWatcher);

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.hand_name_del:
                nameEdit.setText("");
                break;
            case R.id.hand_account_del:
                accountEdit.setText("");
                break;
            // The contact-book page opens only when READ_CONTACTS is already granted; otherwise
            // checkContactPermission shows a toast and nothing opens.
            case R.id.tv_enter_contract:
                if (checkContactPermission(getActivity())) {
                    Intent intent = new Intent(getActivity(), AddPatientByContactActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.hand_add:
                if (validateInput()) {
                    submitPatient();
                }
                break;
        }
    }

    @Override
    public void onPatientSelected(PatientInfo.PatientBean bean) {
        // The watcher is removed around setText so that filling in the chosen name does not start
        // another search and reopen the popup. It is added back straight afterwards so later
        // typing searches again.
        nameEdit.removeTextChangedListener(nameWatcher);
        nameEdit.setText(bean.getName());
        accountEdit.setText(bean.getTelphone());
        nameEdit.addTextChangedListener(nameWatcher);


    }

    @Override
    public void onMoreClick() {
        // Raises the page before searching, so the response takes the append branch of
        // searchPatients with the current keyword.
        pageNumber++;
        searchPatients();
    }

    /**
     * Checks fields in order and toasts only the first failure: empty name, name length outside 2
     * to 6 (a one-character name fails here), empty age, then a phone that is present but fails
     * AccountValidator.isValidPhone. An empty phone passes because submitPatient leaves telphone
     * out in that case.
     */
    private boolean validateInput() {
        boolean flag = false;
        String nameString = nameEdit.getText().toString();
        if (TextUtils .isEmpty(nameString)) {
                ToastUtil.showToast(getActivity(), "请输入姓名");
            } else if (nameString.length() < 2 || nameString.length() > 6) {
                ToastUtil.showToast(getActivity(), "姓名长度需在2-6位之间");
            } else if (TextUtils.isEmpty(ageEdit.getText().toString())) {
                ToastUtil.showToast(getActivity(), "请输入年龄");
            } else if (!TextUtils.isEmpty(accountEdit.getText().toString()) && !AccountValidator.isValidPhone(accountEdit.getText().toString())) {
                ToastUtil.showToast(getActivity(), "请输入正确的电话号码");
            } else {
                flag = true;
            }
        return flag;
    }

    private void searchPatients() {
        // The keyword is captured so onNext can tell whether the name changed while the request
        // was in flight; a response for an older keyword is ignored.
        final String requestKeyword = searchKeyword;
        ApiRequest.addPatientSearch(searchKeyword, pageNumber, 5, new Subscriber<HttpResult<PatientInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<PatientInfo> httpResult) {
                if (!requestKeyword.equals(searchKeyword)) {
                    return;
                }
                if (httpResult.code.equals("000")) {
                    // pageNumber is read when the response arrives. On page 1 the popup list is
                    // replaced and the popup is shown under the name field, or hidden when the
                    // first page is empty; later pages are appended.
                    if (pageNumber == 1) {
                        if (httpResult.data.getList() == null || httpResult.data.getList().size() == 0) {
                            presenter.dismiss();
                        } else {
                            presenter.replacePatients(httpResult.data.getList(), httpResult.data.getTotalCount());
                            presenter.show(nameEdit);
                        }


                    } else {
                        presenter.appendPatients(httpResult.data.getList());
                    }
                }
            }
        });
    }

    /**
     * Only READ_CONTACTS is checked. When it is not granted the user gets a toast and the method
     * returns false, so callers simply stop.
     */
    public static boolean checkContactPermission(Context context) {


        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {

            ToastUtil.showToast(context, "您拒绝了访问通讯录");
            return false;
        }
        return true;
    }


    /**
     * The loading dialog shows before the request and is dismissed in onCompleted or onError. The
     * token comes from shared preferences under tokenId, telphone is left out when the phone box
     * is empty, and sexy is "1" for the male radio and "0" otherwise.
     */
    private void submitPatient() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("name", nameEdit.getText().toString());
        if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
            params.put("telphone", accountEdit.getText().toString());
        }
        if (maleRadio.isChecked()) {
            params.put("sexy", "1");
        } else {
            params.put("sexy", "0");
        }
        params.put("age", ageEdit.getText().toString());
        params.put("isBindingAccount", bindAccountFlag + "");
        ServiceFactory.getInstance().createService(ApiService.class)
                .addOrUpdateInfo(AppPaths.apiBaseUrl + "doctor/patientInfo/addOrUpdateInfo", params)
                .compose(RxTransformer.<PatientCodeInfo>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<PatientCodeInfo>() {


                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(HttpResult<PatientCodeInfo> httpResult) {
                        // Code "000" means a new patient was added. "006" is also shown as
                        // success, but only with a toast, and the form is left as it is. Any other
                        // code toasts the server's errorMessage.
                        if (httpResult.code.equals("000")) {
                            if (pageType == 1) {
                                // The launching intent is reused with its extras and only the
                                // target class changed, so whatever it carried reaches
                                // MallOrderActivity together with the new patientBean.
                                // getPatientId is parsed as an int, so it must hold digits only.
                                Intent orderIntent = getActivity().getIntent();
                                orderIntent.setClass(getActivity(), MallOrderActivity.class);
                                PatientInfo.PatientBean bean = new PatientInfo.PatientBean();
                                bean.setPatientId(Integer.parseInt(httpResult.data.getPatientId()));
                                bean.setName(httpResult.data.getPatientName());
                                orderIntent.putExtra("patientBean", bean);
                                startActivity(orderIntent);

                            } else {
                                // The result is set before the branch, so a caller waiting for a
                                // result gets patientInfo either way. When the from extra equals
                                // SelectPatientSingleActivity's request code, the page toasts and
                                // finishes; otherwise it opens the new patient's code screen and
                                // stays open with a cleared form.
                                clearInputs();
                                Intent intent = new Intent();
                                intent.putExtra("patientInfo", httpResult.data);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                if (getActivity().getIntent().getIntExtra("from", 0) != SelectPatientSingleActivity.requestCode) {
                                    Intent infoIntent = new Intent(getActivity(), PatientCodeActivity.class);
                                    infoIntent.putExtra("patientInfo", httpResult.data);
                                    startActivity(infoIntent);
                                } else {
                                    ToastUtil.showToastWithDuration(getActivity(), "添加成功", Toast.LENGTH_SHORT);
                                    getActivity().finish();
                                }
                            }

                        } else if (httpResult.code.equals("006")){
                            lazyLoad();
                            ToastUtil.showToastWithDuration(getActivity(), "添加成功", Toast.LENGTH_SHORT);

                        }else {
                            ToastUtil.showToastWithDuration(getActivity(), httpResult.errorMessage, Toast.LENGTH_SHORT);
                        }

                    }
                });
    }
    private TextWatcher nameWatcher;

    private void clearInputs() {
        nameEdit.setText("");
        accountEdit.setText("");
        ageEdit.setText("");
    }

    /**
     * Hides the name-search popup; AddPatientTypeActivity calls this when the pager moves to the
     * search page.
     */
    public void refreshList() {
        if (presenter != null) {
            presenter.dismiss();
        }
    }
}
