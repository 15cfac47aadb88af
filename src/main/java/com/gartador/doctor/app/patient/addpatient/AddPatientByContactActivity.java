/*
 * Lets the user pick phone-book entries and register each one as a resident. On start the device
 * contacts are read on an IO thread, one row per valid phone number, sorted by the first letter
 * PinyinUtils gives for the name, and put into both the master list contacts and the adapter.
 * Typing in the search box filters that master list by name or phone substring, and clearing the
 * box restores the whole list. Tapping a row's cb_attention child posts its name and phone through
 * ApiRequest.addOrUpdateInfo and, on success, marks that PatientContact added and redraws the
 * list.
 */
package com.gartador.doctor.app.patient.addpatient;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.patient.adapter.AddPatientContactAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.entity.PatientCodeInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.AccountValidator;
import com.gartador.doctor.util.PinyinUtils;
import com.gartador.doctor.util.SimpleTextWatcher;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.view.LoadingDialog;
import com.gartador.doctor.view.RecyclerSidebar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @ClassName: AddPatientByContactActivity
 * @Description: 通讯录录入
 */
public class AddPatientByContactActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {
    private RecyclerView contactList;
    private EditText searchEdit;
    private AddPatientContactAdapter adapter;
    /**
     * Master list of every contact read at start. It is the source for each search and is handed
     * back to the adapter when the search box is emptied. Filtered lists hold the same
     * PatientContact objects, so a row marked added stays marked after the search changes.
     */
    private List<PatientContact> contacts = new ArrayList<>();
    private RecyclerSidebar sidebar;
    private TextView floatingHeader;
    private LoadingDialog loadingDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_patient_contact;
    }

    @Override
    public void initView2() {
        searchEdit = findView(R.id.search_edit);
        searchEdit.setHint("搜索:手机通讯录");
        ViewUtil.setNoSpaceFilter(searchEdit);
        contactList = findView(R.id.contact_list);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        titleBar.setTitle("通讯录录入");
        sidebar = findView(R.id.contact_sidebar);
        loadingDialog = new LoadingDialog(this, "正在添加居民");
        floatingHeader = findView(R.id.floating_header);
        adapter = new AddPatientContactAdapter(new ArrayList<PatientContact>());
        // The empty view shows whenever the adapter has no rows, for example when a search matches
        // nothing, so it carries the 无结果 text and no icon.
        @SuppressLint("InflateParams") ListEmptyView emptyView = (ListEmptyView) View.inflate(this, R.layout.list_empty_view, null);
        emptyView.setEmptyText("无结果");
        emptyView.hideIcon();
        contactList.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        sidebar.setRecyclerView(contactList);

        // The contact queries run on an IO thread because readContacts makes one phone query per
        // contact. The result is observed on the main thread, so the sorting and adapter updates
        // below run there.
        Observable.create(new Observable.OnSubscribe<List<PatientContact>>() {
            @Override
            public void call(Subscriber<? super List<PatientContact>> subscriber) {
                subscriber.onStart();
                subscriber.onNext(readContacts());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PatientContact>>() {
                    @Override
                    public void call(List<PatientContact> patientContacts) {
                        // Sorting before the addAll gives contacts and the adapter the same order,
                        // and the empty-search restore depends on that.
                        sortContacts(patientContacts);
                        contacts.addAll(patientContacts);
                        adapter.addData((Collection<PatientContact>) patientContacts);
                    }
                });
    }

    /**
     * Stamps each contact with the first letter of its name from PinyinUtils, then sorts the list
     * in place by that char. Collections.sort is stable, so contacts that share a letter keep the
     * order the contact query returned them in. For example, letters 'W', 'A', 'W' become 'A',
     * 'W', 'W', and the two 'W' rows stay in their first order.
     */
    private void sortContacts(List<PatientContact> patientContacts) {
        for (int i = 0; i < patientContacts.size(); i++) {
            patientContacts.get(i).setLetter(PinyinUtils.getFirstLetter(patientContacts.get(i).getName()));
        }
        Collections.sort(patientContacts, new Comparator<PatientContact>() {
            @Override
            public int compare(PatientContact o1, PatientContact o2) {
                // Chars are compared by their code values, so the order follows whatever
                // PinyinUtils returns rather than locale collation.
                return o1.getLetter() < o2.getLetter() ? -1 : (o1.getLetter() == o2.getLetter() ? 0 : 1);
            }
        });
    }

    @Override
    public void initData() {
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if (!TextUtils.isEmpty(key)) {
                    filterContacts(key);
                } else {
                    adapter.replaceData(contacts);
                }
            }
        });
        adapter.setOnItemChildClickListener(this);
    }

    /**
     * Runs synchronously on the calling thread, because no scheduler is set. A contact matches
     * when its name or its phone contains the keyword as a case-sensitive substring; for example,
     * keyword "138" keeps any contact whose phone contains 138. toList builds a new list, so the
     * sort below never reorders the master list.
     */
    private void filterContacts(final String keyword) {
        Observable.from(contacts)
                .filter(new Func1<PatientContact, Boolean>() {
                    @Override
                    public Boolean call(PatientContact patientContact) {
                        return patientContact.getName().contains(keyword) || patientContact.getPhone().contains(keyword);
                    }
                }).toList()
                .subscribe(new Action1<List<PatientContact>>() {
                    @Override
                    public void call(List<PatientContact> patientContacts) {
                        for (int i = 0; i < patientContacts.size(); i++) {
                            patientContacts.get(i).setLetter(PinyinUtils.getFirstLetter(patientContacts.get(i).getName()));
                        }
                        sortContacts(patientContacts);
                        adapter.replaceData(patientContacts);
                    }
                });
    }

    @Override
    public void processClick(View v) {

    }

    /**
     * Builds one PatientContact per phone number, not per person, so a contact with two valid
     * numbers gives two rows with the same name. For each contact row, a second query fetches that
     * contact's numbers by CONTACT_ID. It is called on the IO thread set up in initView2.
     */
    private List<PatientContact> readContacts() {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };
        List<PatientContact> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(contactUri, projection,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Long contactId = cursor.getLong(0);
                String name = cursor.getString(1);
                String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                Cursor phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        phoneProjection,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                        null,
                        null
                );
                if (phoneCursor != null && phoneCursor.moveToFirst()) {
                    do {
                        PatientContact contact = new PatientContact();
                        String phone = phoneCursor.getString(0);
                        contact.setName(name);
                        // Dashes and spaces are stripped before validation, so "12-34 56" is
                        // stored and checked as "123456".
                        contact.setPhone(phone.replace("-", "").replace(" ", ""));
                        if (!AccountValidator.isValidPhone(contact.getPhone())) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so an
                            // invalid number is dropped and the loop still moves on to the next
                            // number.
                            continue;
                        }

                        list.add(contact);
                    } while (phoneCursor.moveToNext());
                }
                // Each phone cursor is closed before the next contact is read, so at most one
                // phone cursor is open at a time.
                if (phoneCursor != null) {
                    phoneCursor.close();
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.cb_attention:
                // The position indexes the adapter's current data, which is the filtered list
                // while a search is active. The contact found is the same object held in contacts,
                // so marking it also marks the master list.
                PatientContact patientContact = (PatientContact) this.adapter.getData().get(position);
                addPatient(patientContact);
                break;
        }
    }

    /**
     * Posts name and phone. The dialog opens in onStart. The row is marked selected only in
     * onNext when the code is "000" or "006" (already a resident); onError shows the message and
     * leaves the row unmarked.
     */
    private void addPatient(final PatientContact contact) {

        ApiRequest.addOrUpdateInfo(contact.getName(), contact.getPhone(), new Subscriber<HttpResult<PatientCodeInfo>>() {
            @Override
            public void onStart() {
                loadingDialog.show();

            }

            @Override
            public void onCompleted() {
                // Redraws after onNext so a row marked in onNext shows as added; the error path
                // only dismisses the dialog.
                adapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }


            @Override
            public void onError(Throwable e) {
                ToastUtil.showLongToast(e.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<PatientCodeInfo> httpResult) {
                // Any code but "000" toasts the server's errorMessage; "006" (already a resident)
                // still marks the row added.
                if (!httpResult.code.equals("000") ) {
                    ToastUtil.showLongToast(httpResult.errorMessage);
                }
                if (httpResult.code.equals("000") || httpResult.code.equals("006")) {
                    contact.setSelected(true);
                }

            }
        });
    }

    /**
     * Row model for the contact list. The char field selected holds the sort letter that getLetter
     * reads and setLetter writes. selectedFlag is the added state behind isAdded and setSelected;
     * it starts false, and the letter starts as char zero until sortContacts sets it.
     */
    public static class PatientContact {
        private String name;
        private String phone;
        char selected;

        private boolean selectedFlag = false;

        public boolean isAdded() {
            return selectedFlag;
        }

        public void setSelected(boolean selected) {
            this.selectedFlag = selected;
        }

        public char getLetter() {
            return selected;
        }

        public void setLetter(char letter) {
            this.selected = letter;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

}
