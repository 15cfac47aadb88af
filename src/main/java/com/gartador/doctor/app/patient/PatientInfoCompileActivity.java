/*
 * Loads one patient's record by the "patientId" intent extra, fills an edit form with it, and lets
 * the user change and resubmit it. Picked images go through one compress-and-upload path: an
 * ID-card upload returns parsed card fields that fill the form, and an avatar upload returns an
 * image URL kept in portrait for the next submit. An ID-card text watcher derives birthday, sex
 * and age from a valid number, and is detached while loaded data is written. checkInput must run
 * before submit, because submit only sends the string fields that checkInput copies out of the
 * views.
 */
package com.gartador.doctor.app.patient;

import aio.yftx.library.util.DateUtils;
import aio.yftx.library.util.IdCardValidator;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;
import aio.yftx.library.pickerview.OptionsPickerView;
import aio.yftx.library.pickerview.TimePickerView;
import aio.yftx.library.view.TitleBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.IdCardInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * For a registered patient, fields that already hold a value are locked against editing, and empty
 * ones stay editable.
 */
public class PatientInfoCompileActivity extends BaseActivity{

	private ImageView avatar;
	private RelativeLayout sexLayout, birthdayLayout, relationLayout, tagLayout;
	private EditText nameEdit, phoneEdit, idCardEdit, ageEdit;
	private EditText addressEdit, medicareEdit, fixPhoneEdit, remarkEdit,allergyEdit;
	private RelativeLayout scanIdCardLayout ;
	private TextView birthdayText, sexText;

	private InputMethodManager imm;
	/**
	 * Snapshot of the form taken by checkInput and read by submit; the birthday picker also
	 * assigns birthday.
	 */
	private String name, phone, identityCard, address;
	/**
	 * sexCode is "1" for 男 and "0" otherwise; only the ID-card watcher and the sex picker assign
	 * it.
	 */
	private String sexCode, age, birthday;
	private String allergy;
	private String medicareCard, fixPhone, remark;
	private String patientId;

	private TimePickerView timePicker;
	private OptionsPickerView optionsPicker;
	private List<String> sexList;
	/**
	 * Kept as a field so loadPatientDetail can detach it and attach it again around its own
	 * setText on the ID-card field.
	 */
	private TextWatcher idCardWatcher;
	private ImageView idCardScanButton;
	/**
	 * Stays empty until an avatar upload succeeds; submit adds it only when non-empty, so an
	 * unchanged avatar is left out of the request.
	 */
	private String portrait ="";

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_patient_member;
	}

	@Override
	public void initViews() {
		this.patientId = getIntent().getStringExtra("patientId");
		titleBar.setTitle("修改个人信息");
		titleBar.setImmersive(false);
		avatar = findView(R.id.add_member_avatar);
		scanIdCardLayout = findView(R.id.add_member_scan_idcard_layout);
		sexLayout = findView(R.id.add_member_sex_layout);
		birthdayLayout = findView(R.id.add_member_birthday_layout);
		relationLayout = findView(R.id.add_member_relation_layout);
		// The relation and tag rows of the shared layout are hidden on this screen.
		relationLayout.setVisibility(View.GONE);
		tagLayout = findView(R.id.add_member_tag_layout);
		tagLayout.setVisibility(View.GONE);
		nameEdit = findView(R.id.add_member_name);
		phoneEdit = findView(R.id.add_member_phone);
		idCardEdit = findView(R.id.add_member_idcard);
		ageEdit = findView(R.id.add_member_age);
		addressEdit = findView(R.id.add_member_address);
		fixPhoneEdit = findView(R.id.add_member_fixphone);
		idCardScanButton = findView(R.id.add_member_idcard_scan);
		remarkEdit = findView(R.id.add_member_remark);
		allergyEdit = findView(R.id.add_member_allergy);
		birthdayText = findView(R.id.add_member_birthday);
		medicareEdit = findView(R.id.add_member_medicare_card);
		sexText = findView(R.id.add_member_sex);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		//姓名过滤特殊字符
		ViewUtil.setNameFilter(nameEdit,10);
		// With a limit of one, each pick returns a single image, though onActivityResult still
		// loops over the result list.
		ImagePicker.getInstance().setSelectLimit(1);
		// Both pickers are built before the asynchronous load starts, so the sex and birthday rows
		// work even before data arrives.
		initOptionsPicker();
		initTimePicker();
		loadPatientDetail();
	}

	@Override
	public void initListener() {
		titleBar.addAction(new TitleBar.TextAction("提交") {
			@Override
			public void performAction(View view) {
				// checkInput both validates and copies the view text into the fields that submit
				// sends, so skipping it would submit stale or null values.
				if(checkInput()) {
					submit();
				}
			}
		});
		setOnClick(avatar);
		setOnClick(sexLayout);
		setOnClick(birthdayLayout);
		setOnClick(idCardScanButton);
		idCardWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("onTextChanged", "content:" +
						s.toString() +
						" start:"+start +
						"   before:"+before +
						"    count:"+count);
			}

			public void afterTextChanged(Editable s) {
				// Acts only at exactly 15 or 18 characters and only when validate() returns 0; for
				// example, at 17 typed characters nothing happens, and the 18th character triggers
				// the fill.
				if(s.length()==18||s.length()==15) {
					IdCardValidator idCardObj = new IdCardValidator(s.toString());
					if(idCardObj.validate()==0) {
						//判断身份证合法性
						birthdayText.setText(idCardObj.getYear() + "-" + idCardObj.getMonth() + "-" + idCardObj.getDay());
						sexText.setText(idCardObj.getGender());
						sexCode = idCardObj.getGender().equals("男") ? "1" : "0";
						ageEdit.setText(IdCardValidator.getAgeByBirthday(birthdayText.getText().toString())+"");
					}
				}
			}
		};
		idCardEdit.addTextChangedListener(idCardWatcher);
	}

	@Override
	public void processClick(View v) {
		switch (v.getId()) {
			case R.id.add_member_avatar:
				// Avatar and ID-card scan open the same image grid; only the request code differs
				// (5 for avatar, 4 for ID card), and onActivityResult maps it to the upload type.
				Intent intenAvatar = new Intent(context, ImageGridActivity.class);
				startActivityForResult(intenAvatar, 5);
				break;
			case R.id.add_member_idcard_scan:
				Intent scanIdCard = new Intent(context, ImageGridActivity.class);
				startActivityForResult(scanIdCard, 4);
				break;
			case R.id.add_member_birthday_layout:
				// The keyboard is hidden first so the picker is not covered by it.
				imm.hideSoftInputFromWindow(birthdayText.getWindowToken(), 0);
				timePicker.show(birthdayText);
				break;
			case R.id.add_member_sex_layout:
				imm.hideSoftInputFromWindow(sexText.getWindowToken(), 0);
				// The sex entries come from the R.array.sex resource and are loaded once, on first
				// use.
				if(sexList==null) {
					sexList = Arrays.asList(getResources().getStringArray(R.array.sex));
				}
				optionsPicker.setPicker(sexList);
				optionsPicker.show(sexText);
				break;
		}
	}

	//初始化性别选择器
	private void initOptionsPicker() {
		optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				sexText.setText(sexList.get(options1));
				// Index 0 maps to code "1" and every other index to "0", so the first entry of
				// R.array.sex must be the one coded "1".
				sexCode = options1 == 0 ? "1" : "0";
			}
		})
				.setSubmitText("确定")//确定按钮文字
				.setCancelText("取消")//取消按钮文字
				.setTitleSize(20)//标题文字大小
				.setTitleColor(0xFF444444)//标题文字颜色
				.setSelectOptions(0, 1)
				.setCancelColor(Color.parseColor("#629CFF"))//取消按钮文字颜色
				.setSubmitColor(Color.parseColor("#2BBB3F"))//确定按钮文字颜色
				.setLinkage(true)//设置是否联动
				.build();
	}

	//初始化生日选择器
	private void initTimePicker() {
		Calendar selectedDate = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		// The picker opens at the same day ten years ago. Since Calendar months start at 0,
		// set(1900,1,1) makes the earliest selectable day 1 February 1900, and the range ends
		// today.
		selectedDate.set(today.get(Calendar.YEAR)-10, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		Calendar startDate = Calendar.getInstance();
		startDate.set(1900,1,1);
		timePicker = new TimePickerView.Builder(PatientInfoCompileActivity.this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				// v is the view passed to timePicker.show, which is birthdayText. The date is
				// formatted by DateUtils, and the age field is recomputed from it.
				TextView text = (TextView)v;
				birthday = DateUtils.formatDate(date);
				ageEdit.setText(IdCardValidator.getAgeByBirthday(birthday)+"");
				text.setText(birthday);
			}
		})
				.setType(new boolean[]{true, true, true, false, false, false})
				.setLabel("", "", "", "", "", "")
				.setCyclic(false)
				.setDividerColor(0xFF444444)
				.setContentSize(21)
				.setDate(selectedDate)
				.setRangeDate(startDate,today)
				.setBgColor(0xffffff)
				.setDecorView((ViewGroup)null)
				.build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only when resultCode equals 1004; the chosen images come from the
		// "extra_result_items" extra.
		if(resultCode == 1004) {
			//添加图片返回
			ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
			loadingDialog.setMessage(getString(R.string.loading_submit));
			// 1 为身份证识别，0 为头像上传
			int type = (requestCode ==4)?1:((requestCode== 5)?0:1);
			// Each image is compressed and uploaded on its own; each upload shows the loading
			// dialog and dismisses it when done.
			for (int index=0;index<images.size();index++){
				String path = images.get(index).path;
				compressAndUpload(type,path);
			}
		}
	}


	/**
	 * 校验姓名、固话和身份证号的输入
	 */
	private boolean checkInput() {
		// All fields are read here, before validation, so even a failed check leaves the snapshot
		// up to date.
		name = nameEdit.getText().toString();
		address = addressEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		identityCard = idCardEdit.getText().toString();
		age = ageEdit.getText().toString();
		allergy = allergyEdit.getText().toString();
		birthday = birthdayText.getText().toString();
		medicareCard = medicareEdit.getText().toString();
		fixPhone = fixPhoneEdit.getText().toString();
		remark = remarkEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToastWithDuration(context, "请输入姓名", Toast.LENGTH_SHORT);
			return false;
		}
		if(ViewUtil.containsEmoji(name)){
			ToastUtil.showToastWithDuration(context, "姓名请勿输入异常字符", Toast.LENGTH_SHORT);
			return false;
		}
		//如果固话不为空，那么固话长度应大于等于5
		if(!TextUtils.isEmpty(fixPhone)&&fixPhone.length()<5){
			ToastUtil.showToastWithDuration(context, "请输入5-12位固话", Toast.LENGTH_SHORT);
			return false;
		}
		// The ID number is optional, but when one is given it must validate to 0.
		if(!TextUtils.isEmpty(identityCard)) {
			IdCardValidator idCardObj = new IdCardValidator(identityCard);
			//判断身份证合法性
			if (idCardObj.validate() != 0) {
				ToastUtil.showToastWithDuration(context, getString(R.string.error_idcard), Toast.LENGTH_SHORT);
				return false;
			}
		}
		return true;
	}

	//提交数据
	private void submit(){
		// The dialog stays up until onCompleted or onError dismisses it.
		loadingDialog.setMessage("正在提交...");
		loadingDialog.show();
		Map<String, Object> params = new HashMap<>();
		// The token comes from shared preferences and defaults to an empty string.
		params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
		params.put("patientId", patientId);
		if(!TextUtils.isEmpty(portrait)){
			params.put("portrait", portrait);
		}
		params.put("name", name);
		params.put("telphone", phone);
		params.put("telphoneUrgent", fixPhone);
		params.put("identityCard", identityCard);
		params.put("localAddr", address);
		params.put("age", age);
		params.put("sexy", sexCode);
		params.put("hisDrugAllergy", allergy);
		params.put("birthday", birthday);
		params.put("medicareCard", medicareCard);
		params.put("remark", remark);
		ServiceFactory.getInstance().createService(ApiService.class).addOrUpdateInfo(AppPaths.apiBaseUrl + "doctor/patientInfo/addOrUpdateInfo", params)
				.compose(RxTransformer.defaultSchedulers())
				.subscribe(new HttpResultSubscriber() {

					@Override
					public void onCompleted() {
						loadingDialog.dismiss();
					}

					@Override
					public void onError(Throwable e) {
						loadingDialog.dismiss();
						ToastUtil.showToastWithDuration(context, "提交失败,请稍后再试", Toast.LENGTH_SHORT);
					}

					@Override
					public void onNext(HttpResult httpResult) {
						super.onNext(httpResult);
						// Code "000" means success: the activity returns RESULT_OK and closes. Any
						// other code shows the server's errorMessage and keeps the form open for
						// another try.
						if(httpResult.code.equals("000")){
							ToastUtil.showToastWithDuration(context, "修改成功", Toast.LENGTH_SHORT);
							setResult(Activity.RESULT_OK);
							finish();
						}else{
							ToastUtil.showToastWithDuration(context, httpResult.errorMessage, Toast.LENGTH_SHORT);
						}
					}
				});
	}

	private void compressAndUpload(final int type,String path) {
		// Luban writes the compressed copy into AppPaths.externalDir. ignoreBy(120) sets the size
		// below which Luban leaves a file uncompressed.
		Luban.with(this).load(path).ignoreBy(120).setTargetDir(AppPaths.externalDir)
				.setCompressListener(new OnCompressListener() {
					@Override
					public void onStart() {
						loadingDialog.show();
					}
					@Override
					public void onSuccess(File file) {
						// The type is sent as "1" or "0". OkHttp runs this callback off the main
						// thread, which is why view updates go through runOnUiThread and toasts
						// use the main-thread helper.
						ApiUpload.getInstance().uploadImage(type+"", file.getPath(), new Callback() {
							@Override
							public void onFailure(Call call, IOException e) {
								loadingDialog.dismiss();
							}
							@Override
							public void onResponse(Call call, Response response) throws IOException {
								loadingDialog.dismiss();
								// The response body can be read only once, so it is kept as a
								// string for the JSON parsing below.
								String result = response.body().string();
                                if(type==1) {
                                    try {
                                        JSONObject object = new JSONObject(result);
										if(object.getString("code").equals("000")){
											// Gson can return null here, for example when data is
											// absent, which is why the result is checked before
											// use.
											final IdCardInfo idCardInfo = new Gson().fromJson(object.optString("data"),IdCardInfo.class);
											if(idCardInfo!=null) {
												runOnUiThread(new Runnable() {
													public void run() {
														addressEdit.setText(idCardInfo.getAddress());
														nameEdit.setText(idCardInfo.getName());
														// Setting this text also fires idCardWatcher, which
														// fills birthday, sex, age and sexCode. The block
														// below repeats the birthday, age and sex update,
														// but not sexCode.
														idCardEdit.setText(idCardInfo.getIdentityCard());
														//判断身份证合法性
														IdCardValidator idCardObj = new IdCardValidator(idCardInfo.getIdentityCard());
														if(idCardObj.validate()==0) {
															String birth = idCardObj.getYear() + "-" + idCardObj.getMonth() + "-" + idCardObj.getDay();
															ageEdit.setText(IdCardValidator.getAgeByBirthday(birth)+"");
															sexText.setText(idCardObj.getGender());
															birthdayText.setText(birth);
														}
													}
												});
											}
										}else{
											// Toasts from this worker thread are posted to the UI
											// thread.
											ToastUtil.showLongToastOnMainThread(object.optString("errorMessage"));
										}
                                    } catch (JSONException e) {
										// Malformed JSON is reported with a generic server-error
										// toast.
										e.printStackTrace();
                                        ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                                    }

                                }else {
									try {
										JSONObject jsonObject = new JSONObject(result);
										if(jsonObject.getString("code").equals("000")){
											// The returned data is the portrait URL; it is kept
											// for submit and shown as a circle-cropped image with
											// the default head as placeholder.
											portrait = jsonObject.getString("data");
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Glide.with(context).load(portrait).apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop()).into(avatar);
												}
											});
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
									}
								}
							}
						});
					}

					@Override
					public void onError(Throwable e) {
						// A compression failure only dismisses the dialog, and no upload is
						// attempted.
						loadingDialog.dismiss();
					}
				}).launch();
	}

	//获取数据
	private void loadPatientDetail(){
		// A load error shows a toast and closes the activity, so the form is never shown empty for
		// editing.
		ApiRequest.getPatientDetail(patientId,new HttpResultSubscriber<PatientInfo.PatientBean>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				ToastUtil.showToastWithDuration(context, "加载失败,请稍后再试", Toast.LENGTH_SHORT);
				finish();
			}

			@Override
			public void onNext(HttpResult<PatientInfo.PatientBean> patientDetail) {
				super.onNext(patientDetail);
				// For any code other than "000", the form is left as laid out and nothing is
				// shown.
				if(patientDetail.code.equals("000")) {
					PatientInfo.PatientBean patientBean = patientDetail.data;
					Glide.with(context).load(patientBean.getPortrait()).apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop()).into(avatar);
					nameEdit.setText(patientBean.getName());
					phoneEdit.setText(patientBean.getTelphone());
					// An age of 0 is shown as an empty field rather than "0".
					ageEdit.setText(patientBean.getAge()==0?"":(patientBean.getAge() + ""));
					sexText.setText(ViewUtil.genderText(patientBean.getSexy()));

					allergyEdit.setText(patientBean.getHisDrugAllergy());
					birthdayText.setText(patientBean.getBirthday());
					medicareEdit.setText(patientBean.getMedicareCard());
					addressEdit.setText(patientBean.getLocalAddr());
					fixPhoneEdit.setText(patientBean.getTelphoneUrgent());
					remarkEdit.setText(patientBean.getRemark());
					IdCardValidator idCardObj = new IdCardValidator(patientBean.getIdentityCard());


					// Without detaching the watcher, writing a valid ID number here would
					// overwrite the loaded birthday, sex and age with values derived from the
					// number.
					idCardEdit.removeTextChangedListener(idCardWatcher);

					if(idCardObj.validate()==0) {
						idCardEdit.setText(patientBean.getIdentityCard());
					}else {
						idCardEdit.setText(patientBean.getIdentityCard());
					}
					idCardEdit.addTextChangedListener(idCardWatcher);


					/**
					 * isRegist 1、已注册
					 */
					if(patientBean.getIsRegist()==1){
						//1、身份证
						if(idCardObj.validate()==0) {
							// A valid ID number on a registered patient is fully locked: the text
							// field, the scan row and the scan button are all disabled.
							idCardEdit.setEnabled(false);
							idCardEdit.setFocusable(false);
							idCardEdit.setFocusableInTouchMode(false);
							scanIdCardLayout.setClickable(false);
							idCardScanButton.setEnabled(false);
						}else {
							// With an invalid or empty ID number the field and scan row are
							// re-enabled so the number can be corrected.
							idCardEdit.setEnabled(true);
							idCardEdit.setFocusable(true);
							idCardEdit.setFocusableInTouchMode(true);
							scanIdCardLayout.setClickable(true);
						}
						//头像 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getPortrait())) {
							// The avatar is locked only when a portrait URL already exists; each
							// check below follows the same rule for its own field.
							avatar.setClickable(false);
						}
						//姓名 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getName())) {
							nameEdit.setFocusable(false);
						}
						//手机号 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getTelphone())) {
							phoneEdit.setFocusable(false);
						}
						//固定电话 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getTelphoneUrgent())) {
							fixPhoneEdit.setFocusable(false);
						}
						//生日 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getBirthday())) {
							birthdayLayout.setClickable(false);
						}
						//年龄  如果为空可以编辑
						if(0 != patientBean.getAge()) {
							ageEdit.setFocusable(false);
						}
						//性别 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getSexy())) {
							sexLayout.setClickable(false);
						}
						//地址 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getLocalAddr())) {
							addressEdit.setFocusable(false);
						}
						//医保号 如果为空可以编辑
						if(!TextUtils.isEmpty(patientBean.getMedicareCard())) {
							medicareEdit.setFocusable(false);
						}
					}



				}
			}
		});
	}

}
