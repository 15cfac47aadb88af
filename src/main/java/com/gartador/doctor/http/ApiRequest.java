/*
 * Sends the doctor app's HTTP requests and hands each result to a caller-supplied RxJava
 * Subscriber. Most methods build a raw HashMap of form parameters and get an ApiService proxy from
 * the ServiceFactory singleton. They call one endpoint method, either with a full URL made of
 * AppPaths.apiBaseUrl plus a relative path or with no URL at all. They then compose the observable
 * with RxTransformer.defaultSchedulers() and subscribe the caller's Subscriber, which receives the
 * HttpResult or the error. Session values tokenId and instituteId are read from SharedPrefsUtils
 * anew on each call, so a value stored after login is used by the next request without any setup
 * here. The class holds no fields, and no method depends on another being called first. A handful
 * of methods forward a map built by the caller, so for those the caller decides which session keys
 * are present.
 */
package com.gartador.doctor.http;

import aio.yftx.library.util.SignUtils;
import aio.yftx.library.util.AppUtils;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;

import android.text.TextUtils;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.BannerBean;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.ChartListInfo;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.ClinicAuditInfo;
import com.gartador.doctor.entity.ClinicPackageServiceInfo;
import com.gartador.doctor.entity.ClinicPersonInfo;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.DeviceBean;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.entity.FamilyMember;
import com.gartador.doctor.entity.FamilySignServiceBean;
import com.gartador.doctor.entity.GoodsInfo;
import com.gartador.doctor.entity.IncomeCountInfo;
import com.gartador.doctor.entity.IncomeListInfo;
import com.gartador.doctor.entity.InstituteInfo;
import com.gartador.doctor.entity.LabelBean;
import com.gartador.doctor.entity.MallAddressInfo;
import com.gartador.doctor.entity.MeasureScopeBean;
import com.gartador.doctor.entity.MyOrder;
import com.gartador.doctor.entity.OrderDetail;
import com.gartador.doctor.entity.PatientAuditInfo;
import com.gartador.doctor.entity.PatientCodeInfo;
import com.gartador.doctor.entity.PatientDetailInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.PatientMedicalInfo;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.entity.RecommendInfo;
import com.gartador.doctor.entity.RegisterInfo;
import com.gartador.doctor.entity.ReportDetailInfo;
import com.gartador.doctor.entity.ServiceHistoryInfo;
import com.gartador.doctor.entity.ServiceManagerCountBean;
import com.gartador.doctor.entity.ServiceManagerInfo;
import com.gartador.doctor.entity.ServiceStatisticsInfo;
import com.gartador.doctor.entity.ServiceTempletDetailInfo;
import com.gartador.doctor.entity.ServicesInfo;
import com.gartador.doctor.entity.SignQrCodeBean;
import com.gartador.doctor.entity.SignServiceInfo;
import com.gartador.doctor.entity.SpendInfo;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.entity.VersionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * 请求一览
 */

public class ApiRequest {
    /**
     * Sends the patient's tag selection to doctor/patientInfo/addOrUpdateInfo, the same path
     * addOrUpdateInfo posts to when creating a patient; the two methods differ only in the keys
     * they put. tagIds is forwarded exactly as given, so several ids must already be joined into
     * one string by the caller.
     */
    public static void updateTagInfo( String patientId, String tagIds, Subscriber<HttpResult> subscriber){
        Map params = new HashMap<>();
        // The session token is looked up in shared preferences on every call, with "" as the
        // default passed to the lookup; the key is put whether or not a token is stored, so the
        // request carries tokenId in either case.
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("patientId", patientId);
        params.put("tagIds", tagIds);
        // Concatenating with "" turns whatever getSharedValue returns into a String, so the
        // institute id travels as text; when the lookup yields its -1 default the request carries
        // "-1" rather than leaving the key out.
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        // This chain is the one almost every method ends with: createService returns an ApiService
        // proxy, common() receives the full URL plus the parameter map, compose applies the shared
        // transformer, and subscribe attaches the caller's Subscriber, which gets the HttpResult
        // or the failure.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/patientInfo/addOrUpdateInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    /**
     * Asks doctor/tagInfo/list for the tags of one patient. getClinicTagInfo posts to the same
     * path but sends tagTypes instead of patientId, so the keys in the map decide which list is
     * requested. The reply is typed as a list of TagBean.
     */
    public static void getTagList( String patientId, Subscriber<HttpResult<List<TagBean>>> subscriber) {
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("patientId", patientId);
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getTagList(AppPaths.apiBaseUrl + "doctor/tagInfo/list", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 发送验证码
     */
    public static void sendSms(String type, String phone, Subscriber<HttpResult> subscriber) {
        // Unlike most methods here, no tokenId is put in, so the request carries only type, phone
        // and instituteId. type is passed through as the caller's string without any check, and a
        // null phone is stored as a null map value rather than rejected here.
        Map params = new HashMap<>();
        params.put("type", type);
        params.put("phone", phone);
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .sendSms(AppPaths.apiBaseUrl + "sms/send", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 验证短信验证码
     */
    public static void verifySms(String phone, String securityCode, Subscriber<HttpResult> subscriber) {
        // The verification type is fixed to "1" instead of being a parameter, so callers cannot
        // choose it. This request also adds tokenId, which sendSms leaves out; the phone and
        // securityCode strings go in unchanged.
        Map params = new HashMap<>();
        params.put("type", "1");
        params.put("phone", phone);
        params.put("securityCode", securityCode);
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .verifySms(AppPaths.apiBaseUrl + "sms/verify", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 注册校验手机号是否注册
     */
    public static void registrationVerification(String telphone, Subscriber<HttpResult> subscriber) {
        // Sends nothing but telphone: there is no tokenId and no instituteId, so this check works
        // the same whether or not a session has been stored.
        Map params = new HashMap<>();
        params.put("telphone", telphone);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .registrationVerification(AppPaths.apiBaseUrl + "doctor/registrationVerification", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 申请注册
     */
    public static void applicationRegisteration(int areaId, String name, String clinic, String doctorType, String detailAddress, String telphone, String password, Subscriber<HttpResult> subscriber) {
        // areaId is converted with String.valueOf, so 12 is sent as "12". The six string fields,
        // password included, are placed as received, and a null argument becomes a null map value
        // rather than an exception. No session keys are added, which matches a call made before
        // login.
        Map params = new HashMap<>();
        params.put("areaId", String.valueOf(areaId));
        params.put("name", name);
        params.put("clinic", clinic);
        params.put("doctorType", doctorType);
        params.put("detailAddress", detailAddress);
        params.put("telphone", telphone);
        params.put("password", password);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .applicationRegisteration(AppPaths.apiBaseUrl + "doctor/applicationRegisteration", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 意见反馈
     */
    public static void submitFeedback(String content, String picUrl, Subscriber<HttpResult> subscriber) {
        // appSysType is stored as the Integer 2 rather than as text; the raw Map accepts mixed
        // value types, and how the number is encoded is up to the ApiService method. That method
        // is called without a URL, so the endpoint path is not built in this class.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("appSysType", 2);
        params.put("content", content);
        params.put("picUrl", picUrl);
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .submitFeedback(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 服务包列表
     */
    public static void getPatientServiceList(String patientId, Subscriber<HttpResult<ServicesInfo>> subscriber) {
        // Sends the usual tokenId, patientId and instituteId trio through getPatientServiceList,
        // which takes no URL here. The reply is a single ServicesInfo object rather than a list.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("patientId", patientId);
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getPatientServiceList(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 开住服务包
     */
    public static void getServiceList(String tagId, String keyWord, Subscriber<HttpResult<List<ClinicPackageServiceInfo>>> subscriber) {
        // memuType and searchType are fixed at "2" and "1", while tagId and keyWord are put
        // unconditionally, so both keys are present even when their values are null or empty. The
        // result comes through getSaleServicePackage as a list of ClinicPackageServiceInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("memuType", "2");
        params.put("searchType", "1");
        params.put("tagId", tagId);
        params.put("keyWord", keyWord);
        // The explicit type argument on defaultSchedulers keeps the observable typed as HttpResult
        // of a list of ClinicPackageServiceInfo, so it matches the generic type of the subscriber
        // passed in.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getSaleServicePackage(params)
                .compose(RxTransformer.<HttpResult<List<ClinicPackageServiceInfo>>>defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 更新医生信息
     **/
    public static void updateDoctorInfo(Map<String, Object> params, Subscriber<HttpResult> subscriber) {
        // The caller's map is sent exactly as it arrives: no tokenId or instituteId is added, so
        // whoever builds the map must include every key the update needs, session values included.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/doctorInfo/updateDoctorInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取用户详情
     **/
    public static void getPatientDetail(String patientId, Subscriber<HttpResult<PatientInfo.PatientBean>> subscriber) {
        // Posts to the explicit URL doctor/patientInfo/getInfo. getPatientDetailInfo sends the
        // same three keys but goes through a different service method that takes no URL, so the
        // two can reach different endpoints while filling the same PatientBean type.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getPatientDetail(AppPaths.apiBaseUrl + "doctor/patientInfo/getInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取标签列表和服务包列表
     */
    public static void getLabelAndServicePack(Subscriber<HttpResult> subscriber) {
        // Only the session pair is sent. The subscriber is typed with a raw HttpResult, so the tag
        // and package data in the reply reach the caller untyped and must be read out by the
        // caller.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getLabelAndServicePack(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 筛选关键字
     */
    public static void searchPatient(String keyWord, int signType, String tagId, String serviceId, int channelSource, int isRegist, int pageNo, int pageSize, Subscriber<HttpResult<PatientInfo>> subscriber) {
        // Builds a filtered, paged patient query. pageNo and pageSize go in as boxed Integers, not
        // text. Each optional filter is added only when set: -1 marks an unset int filter, and
        // null or "" marks an unset string filter.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // The keyword is sent under the short key q after every ASCII space is removed, so "ab c"
        // is searched as "abc". Tabs and other whitespace are kept. A keyword made only of spaces
        // passes the isEmpty check and is sent as an empty q.
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("q", keyWord.replaceAll(" ", ""));
        }
        // -1 is the only value that leaves signType out. Any other number, 0 included, is sent as
        // text, so 0 becomes "0".
        if (signType != -1) {
            params.put("signType", "" + signType);
        }
        // TextUtils.isEmpty is true for both null and "", so either one leaves tagId out of the
        // map instead of sending an empty value.
        if (!TextUtils.isEmpty(tagId)) {
            params.put("tagId", tagId);
        }
        if (!TextUtils.isEmpty(serviceId)) {
            params.put("serviceId", serviceId);
        }
        // channelSource uses the same -1 rule as signType, so passing 0 still filters by "0".
        if (channelSource != -1) {
            params.put("channelSource", "" + channelSource);
        }
        // isRegist follows the same -1 convention; any other value is sent as its decimal text.
        if (isRegist != -1) {
            params.put("isRegist", "" + isRegist);
        }
        // searchAllPatient and getPatientList use the same list endpoint; the three differ only in
        // which keys they put and how paging values are typed.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getPatientInfo(AppPaths.apiBaseUrl + "doctor/patientInfo/list", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 搜索全部的病人
     */
    public static void searchAllPatient(String search, int pageNo, int pageSize, Subscriber<HttpResult<PatientInfo>> subscriber) {
        // Unlike searchPatient, the paging values are converted to Strings, and the keyword
        // travels under the key search rather than q. No tag, service, channel or registration
        // filter is ever added here.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        // Spaces are stripped as in searchPatient. A null or empty search omits the key entirely,
        // leaving only the paging and session values in the request.
        if (!TextUtils.isEmpty(search)) {
            params.put("search", search.replaceAll(" ", ""));
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getPatientInfo(AppPaths.apiBaseUrl + "doctor/patientInfo/list", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 扫描二维码 用户登录
     **/
    public static void scanLogin(String bizId, int allowLogin, Subscriber<HttpResult> subscriber) {
        // allowLogin is stored as a boxed Integer rather than text, unlike most int parameters in
        // this class, which are converted with "" + or String.valueOf. bizId is forwarded
        // untouched to the scanLogin service method, which takes no URL here.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("bizId", bizId);
        params.put("allowLogin", allowLogin);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .scanLogin(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取家庭成员
     */
    public static void getFamilyMember(String patientId, Subscriber<HttpResult<List<FamilyMember>>> subscriber) {
        // Requests the patient's family from doctor/patientInfo/getFamilyMember. patientId is sent
        // as given, with no empty check. The reply is typed as a list of FamilyMember.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getFamilyMember(AppPaths.apiBaseUrl + "doctor/patientInfo/getFamilyMember", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 检查更新
     * 1-患者 2-医生
     */
    public static void checkNewVersion(Subscriber<HttpResult<VersionInfo>> subscriber) {
        // The installed version code is read from the application context on every call and sent
        // as text under currentVersion, so a build whose version code is 57 sends "57".
        Map params = new HashMap<>();
        int versionCode = AppUtils.getVersionCode(DoctorApplication.getInstance());
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("currentVersion", "" + versionCode);
        params.put("appType", "2");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .checkVersionNew(AppPaths.apiBaseUrl + "sys/app/validateVersion", params)
                .compose(RxTransformer.<HttpResult<VersionInfo>>defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************            功能模块          *****************************************************/
    //========================== 诊所管理 start ==========================//
    
    /**
     * 获取诊所的医生列表
     **/
    public static void getClinicDoctor(Subscriber<HttpResult<List<DoctorInfo>>> subscriber) {
        // This request and doctorDeviceList pass 0 as the institute default instead of the -1 most
        // methods use. When the default is what the lookup yields, this request sends "0" where
        // others would send "-1".
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", 0));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getClinicDoctor(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取诊所信息
     **/
    public static void getClinicInfo(Subscriber<HttpResult> subscriber) {
        // Sends only the session pair. The reply arrives as a raw HttpResult, so the caller reads
        // the clinic fields out of it itself.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getClinicInfo(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取标签列表
     * ( --"1":服务包标签
     * --"2":用户标签)
     */
    public static void getClinicTagInfo(String tagTypes, Subscriber<HttpResult<List<TagBean>>> subscriber) {
        // tagTypes is forwarded unchanged to doctor/tagInfo/list, the same path getTagList calls
        // with a patientId instead. This method does not check the value, so any string the caller
        // passes reaches the request.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("tagTypes", tagTypes);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getClinicTag(AppPaths.apiBaseUrl + "doctor/tagInfo/list", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取待审核医生列表
     **/
    public static void getAuditingDoctors(Subscriber<HttpResult<List<ClinicAuditInfo>>> subscriber) {
        // Sends only the session pair and receives a list of ClinicAuditInfo for the doctors
        // awaiting review.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getAuditingDoctors(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 通过待审核的医生
     **/
    public static void passAuditingDoctor(String doctorId, int status, Subscriber<HttpResult> subscriber) {
        // status is converted with "" +, so 1 becomes "1". The method does not check the value, so
        // approval and rejection both go through this one call depending on the number passed.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("doctorId", doctorId);
        params.put("status", "" + status);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .passAuditingDoctor(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 删除诊所医生
     **/
    public static void deleteClinicDoctor(String doctorId, Subscriber<HttpResult> subscriber) {
        // Removes one doctor from the clinic. The target is identified only by doctorId, and the
        // clinic comes from the stored instituteId rather than from a parameter.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("doctorId", doctorId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .deleteClinicDoctor(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 添加诊所的标签
     * @param name 标签全称
     * @param shortName 标签简称
     **/
    public static void addClinicTag(String name, String shortName, Subscriber<HttpResult> subscriber) {
        // Both name fields are placed as received, with no trimming or empty check, so an empty
        // shortName is still sent as an empty value.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("name", name);
        params.put("shortName", shortName);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .addClinicTag(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 删除诊所的标签
     **/
    public static void deleteClinicTag(String tagId, Subscriber<HttpResult> subscriber) {
        // The tag to remove is identified only by tagId, while the stored instituteId scopes the
        // request to the current clinic.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("tagId", tagId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .deleteClinicTag(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 诊所管理 end ============================//
    
    //========================= 医生设备管理 start =========================//
    
    /**
     * 获取诊所设备的列表
     **/
    public static void doctorDeviceList(Subscriber<HttpResult<List<DeviceBean>>> subscriber) {
        // Uses 0 as the institute default, like getClinicDoctor, so the request carries "0" when
        // no institute id is stored. The reply is typed as a list of DeviceBean.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", 0));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .doctorDeviceList(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取设备详情
     **/
    public static void doctorDeviceDetail(String key, String value, Subscriber<HttpResult> subscriber) {
        // The lookup key is chosen by the caller: key and value are put as one pair, and the
        // method does not limit which key is used. Because put replaces existing entries, passing
        // "tokenId" or "instituteId" as key would overwrite the session value put just before.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put(key, value);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .doctorDeviceDetail(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 绑定设备
     **/
    public static void doctorDeviceBind(String deviceCode, String deviceName, String deviceDesc, String userId, Subscriber<HttpResult> subscriber) {
        // The four device fields are sent as given. userId is a parameter rather than a stored
        // preference, so the caller decides which account the device is bound to.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("deviceCode", deviceCode);
        params.put("deviceName", deviceName);
        params.put("deviceDesc", deviceDesc);
        params.put("userId", userId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .doctorDeviceBind(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 解绑设备
     **/
    public static void doctorDeviceRelieveBind(String deviceCode, Subscriber<HttpResult> subscriber) {
        // Unbinding needs only deviceCode beside the session pair. No userId is sent, unlike
        // doctorDeviceBind.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("deviceCode", deviceCode);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .doctorDeviceRelieveBind(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 医生设备管理 end ===========================//
    
    //========================== 我的患者 start ===========================//
    
    /**
     * 获取用户详情
     **/
    public static void getPatientDetailInfo(String patientId, Subscriber<HttpResult<PatientInfo.PatientBean>> subscriber) {
        // Sends the same tokenId, instituteId and patientId keys as getPatientDetail but goes
        // through getPatientDetailInfo, which takes no URL, so the endpoint is not built in this
        // class.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getPatientDetailInfo(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取所有标签列表标签(服务包也可用)
     **/
    public static void servicePageTag(Subscriber<HttpResult<List<TagBean>>> subscriber) {
        // Sends only the session pair and gets back a list of TagBean; the method takes no filter
        // parameters.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .servicePageTag(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 我的患者 end ===========================//
    
    /**
     * 获取待审核医生数量
     **/
    public static void getAuditingDoctorCount(Subscriber<HttpResult> subscriber) {
        // Only the session pair is sent. The count arrives inside a raw HttpResult, so the caller
        // extracts the number itself.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getAuditingDoctorCount(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 校验身份证
     **/
    public static void isValidIdCard(String identityCard, Subscriber<HttpResult<PatientDetailInfo>> subscriber) {
        // identityCard is forwarded without any local format check. The reply is typed as
        // PatientDetailInfo, so a known card can come back with the matching patient record.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("identityCard", identityCard);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .isValidIdCard(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************           签约管理模块          *****************************************************/
    
    /**
     * 创建二维码
     **/
    public static void familySign(String members, String imgUrl, String doctorAutograph, Subscriber<HttpResult<List<SignQrCodeBean>>> subscriber) {
        // members, imgUrl and doctorAutograph are each one string, so a list of members or several
        // images must already be serialized by the caller. The reply is a list of SignQrCodeBean.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("members", members);
        params.put("imgUrl", imgUrl);
        params.put("doctorAutograph", doctorAutograph);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .familySign(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取用户的签约详情
     * @param patientId 用户ID
     **/
    public static void getPatientSignDetail(String patientId, Subscriber<HttpResult<List<SignServiceInfo>>> subscriber) {
        // Sends tokenId, instituteId and patientId and receives a list of SignServiceInfo entries
        // for that patient.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getPatientSignDetail(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取家庭签约服务套餐
     **/
    public static void getFamilySignServicePage(String patientId, Subscriber<HttpResult<List<FamilySignServiceBean>>> subscriber) {
        // Same three keys as getPatientSignDetail, but through getFamilySignServicePage, and typed
        // as a list of FamilySignServiceBean.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getFamilySignServicePage(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 退出签约
     **/
    public static void removeSign(String patientId, String members, String imgUrl, String doctorAutograph, Subscriber<HttpResult> subscriber) {
        // Takes the same three signature fields as familySign plus patientId. Each is placed as
        // received, so null values become null map entries instead of being left out.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        params.put("members", members);
        params.put("imgUrl", imgUrl);
        params.put("doctorAutograph", doctorAutograph);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .removeSign(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 签约审核包列表
     **/
    public static void getSignAuditing(int isPhBuildInfo, Subscriber<HttpResult<List<PatientAuditInfo>>> subscriber) {
        // isPhBuildInfo is stored as a boxed Integer, not text, so its encoding depends on the
        // ApiService method rather than on this class.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("isPhBuildInfo", isPhBuildInfo);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getSignAuditing(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 待审核的具体项目详情
     * @param patientId 待审核的用户ID(只适用与更新详情时)
     **/
    public static void getSignAuditingDetail(String patientId, Subscriber<HttpResult<List<FamilySignServiceBean>>> subscriber) {
        // patientId is always put, even when null or empty. handlingSignAuditing instead drops an
        // empty patientId.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getSignAuditingDetail(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 处理待审核请求
     * @param patientId 用户待审核用户ID（更新项目的时候）
     * @param signStatus 2-通过 3-拒绝
     **/
    public static void handlingSignAuditing(String patientId, int signStatus, String remark, Subscriber<HttpResult> subscriber) {
        // Builds the decision request for one pending sign-up. Only signStatus is required;
        // patientId and remark are included only when they are non-empty.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        // A null or empty patientId leaves the key out entirely, so the request then names no
        // patient.
        if (!TextUtils.isEmpty(patientId)) {
            params.put("patientId", patientId);
        }
        // signStatus is sent as text in every case, so 2 becomes "2" and 3 becomes "3"; other
        // numbers are not rejected here.
        params.put("signStatus", "" + signStatus);
        if (!TextUtils.isEmpty(remark)) {
            // Inside this branch remark is known to be non-null and non-empty, so the "" + prefix
            // leaves its text unchanged.
            params.put("remark", "" + remark);
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .handlingSignAuditing(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 签约审核数量
     **/
    public static void countSignAuditing(Subscriber<HttpResult> subscriber) {
        // Sends only the session pair. The count comes back in a raw HttpResult for the caller to
        // read.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .countSignAuditing(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 签约管理 end ===========================//
    
    /**
     * 获取/校验 用户信息
     **/
    public static void isValidDatePatientInfo(String telphone, String identityCard, Subscriber<HttpResult<ClinicPersonInfo>> subscriber) {
        // telphone and identityCard are both put unconditionally, so either may arrive as null or
        // empty. The reply is typed as ClinicPersonInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("telphone", telphone);
        params.put("identityCard", identityCard);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .isValidDatePatientInfo(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 服务管理 start ==========================//
    
    /**
     * 服务管理列表
     **/
    public static void serviceManagerList(int pageNo, int pageSize, int searchType, String keyWord, int isRegist, String tagIds, String serviceIds, Subscriber<HttpResult<ServiceManagerInfo>> subscriber) {
        // pageNo and pageSize are stored as boxed Integers, while searchType and isRegist are
        // converted to text, so one request mixes both kinds of values.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // keyWord is sent as typed, spaces included, unlike searchPatient, which strips them.
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord);
        }
        // -1 is the only value that leaves isRegist out; 0 is sent as "0".
        if (isRegist != -1) {
            params.put("isRegist", "" + isRegist);
        }
        // tagIds and serviceIds are single strings, so several ids must be joined by the caller.
        // Null or "" leaves each key out.
        if (!TextUtils.isEmpty(tagIds)) {
            params.put("tagIds", tagIds);
        }
        if (!TextUtils.isEmpty(serviceIds)) {
            params.put("serviceIds", serviceIds);
        }
        // searchType has no sentinel and is always sent as text.
        params.put("searchType", "" + searchType);
        // This second put of tokenId replaces the first entry with a fresh read of the same
        // preference, so the map still holds one tokenId key.
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .serviceManagerList(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 服务管理列表统计
     **/
    public static void serviceManagerCount(Subscriber<HttpResult<ServiceManagerCountBean>> subscriber) {
        // Sends only the session pair. The summary comes back typed as ServiceManagerCountBean.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .serviceManagerCount(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 从推荐里移除该用户
     **/
    public static void deletePatient(String patientId, Subscriber<HttpResult> subscriber) {
        // Removes one patient, identified only by patientId, from the recommendation list of the
        // stored institute.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .deletePatient(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 从推荐里移除该用户的家庭成员
     **/
    public static void deleteFamilyMember(String patientId, String memberId, Subscriber<HttpResult> subscriber) {
        // Both patientId and memberId are required keys, and both are put even when null.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        params.put("memberId", memberId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .deleteFamilyMember(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 服务管理 end ==========================//
    
    /**
     * 获取待审核医生详情
     **/
    public static void getAuditingDoctorDetail(String doctorId, Subscriber<HttpResult<RegisterInfo>> subscriber) {
        // Sends doctorId with the session pair and receives the applicant's details typed as
        // RegisterInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("doctorId", doctorId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getAuditingDoctorDetail(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取医生信息
     **/
    public static void getDoctorInfo(Subscriber<HttpResult<DoctorInfo>> subscriber) {
        // Requests the logged-in doctor's profile from doctor/doctorInfo/getInfo. No doctor id is
        // passed, so the token is the only thing that identifies the doctor.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getDoctorDetail(AppPaths.apiBaseUrl + "doctor/doctorInfo/getInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取医生的工作单位
     **/
    public static void getClinicsByDoctor(Subscriber<HttpResult<List<InstituteInfo>>> subscriber) {
        // Sends the session pair to doctor/doctorInfo/getDoctorInstitutions. The explicit type
        // argument on defaultSchedulers keeps the list of InstituteInfo typed for the subscriber.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getClinicsByDoctor(AppPaths.apiBaseUrl + "doctor/doctorInfo/getDoctorInstitutions", params)
                .compose(RxTransformer.<HttpResult<List<InstituteInfo>>>defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************           服务模板模块       *****************************************************/
    
    /**
     * 服务模板详情
     * @param searchType 1-患者 2-服务包
     **/
    public static void templetDetail(String serviceId, String searchType, Subscriber<HttpResult<ServiceTempletDetailInfo>> subscriber) {
        // searchType is a String here and is forwarded unchanged, so the caller must pass the text
        // form of 1 or 2 itself.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("serviceId", serviceId);
        params.put("searchType", searchType);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .templetDetail(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    //========================= 数据统计模块 start ===========================//
    
    /**
     * 服务记录列表
     * @param serviceType 状态（0、待生效，1、待服务，2、结束，3、退款中，4、退款成功）
     * @param searchType 搜索类型（1：按来源 2：按签约）
     **/
    public static void getServiceManagerCountList(int serviceType, int searchType, int pageNo, int pageSize, Subscriber<HttpResult<ServiceStatisticsInfo>> subscriber) {
        // serviceType and searchType are converted to text, while pageNo and pageSize stay boxed
        // Integers. The explicit type argument on defaultSchedulers below keeps the
        // ServiceStatisticsInfo result typed.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("serviceType", "" + serviceType);
        params.put("searchType", "" + searchType);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getServiceManagerCountList(params)
                .compose(RxTransformer.<HttpResult<ServiceStatisticsInfo>>defaultSchedulers())
                .subscribe(subscriber);
    }
    //======================== 数据统计模块 end ============================//
    
    /*****************************************************           商城模块          *****************************************************/
    
    public static void updateAddress(String orderId, String receiverName, String receiverMobile, String receiverProvince, String receiverCity, String receiverDistrict, String addressDetail, Subscriber<HttpResult> subscriber) {
        // Sends the seven delivery fields for an existing order. The phone key here is
        // receiverMobile and the street key is addressDetail, while addOrUpdateAddress uses
        // receiverPhone and address, so the two maps are not interchangeable.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("orderId", orderId);
        params.put("receiverName", receiverName);
        params.put("receiverMobile", receiverMobile);
        params.put("receiverProvince", receiverProvince);
        params.put("receiverCity", receiverCity);
        params.put("receiverDistrict", receiverDistrict);
        params.put("addressDetail", addressDetail);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .updateAddress(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************           家庭签约模块       ******************************************************/
    
    /**
     * 获取签约的人员列表信息
     **/
    public static void getPatientList(Map<String, Object> params, Subscriber<HttpResult<PatientInfo>> subscriber) {
        // The caller's map is changed in place: instituteId is added or overwritten, and that same
        // map object is sent. A caller reusing the map afterwards will find the key still there.
        // An unmodifiable map would make this put throw UnsupportedOperationException. tokenId is
        // not added, so the caller must include it.
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getPatientInfo(AppPaths.apiBaseUrl + "doctor/patientInfo/list", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 若想要筛选的标签列表
     **/
    public static void pageProductTags(Subscriber<HttpResult<List<TagBean>>> subscriber) {
        // Sends only the session pair and receives a list of TagBean used to filter products.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .pageProductTags(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取诊所的服务包列表
     **/
    public static void getClinicServicePages(Subscriber<HttpResult<List<ClinicServiceInfo>>> subscriber) {
        // Calls getClinicServicePages with only the session pair. getFamilyServicePages calls the
        // same service method with one extra key.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getClinicServicePages(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取家庭签约页面的列表
     **/
    public static void getFamilyServicePages(Subscriber<HttpResult<List<ClinicServiceInfo>>> subscriber) {
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        // isFamilyPage "1" is the only difference from getClinicServicePages, so the same service
        // method serves both screens depending on this key.
        params.put("isFamilyPage", "1");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getClinicServicePages(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
        
    }
    
    /**
     * 新建患者用户
     **/
    public static void addOrUpdateInfo(String name, String telphone, Subscriber<HttpResult<PatientCodeInfo>> subscriber) {
        // Creates a patient from name and phone by posting to the addOrUpdateInfo path that
        // updateTagInfo also uses. The extra isAddressBook key marks this request apart from the
        // tag update, and the reply is typed as PatientCodeInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("telphone", telphone);
        params.put("name", name);
        params.put("isAddressBook", '1');
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .addOrUpdateInfo(AppPaths.apiBaseUrl + "doctor/patientInfo/addOrUpdateInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 删除家庭
     **/
    public static void outFamily(String patientId, Subscriber<HttpResult> subscriber) {
        // Posts patientId to doctor/patientInfo/outFamily through the service method named
        // validate; the reply is a raw HttpResult.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .validate(AppPaths.apiBaseUrl + "doctor/patientInfo/outFamily", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取其中匹配的用户手机号
     **/
    public static void addPatientSearch(String keyWord, int pageNo, int pageSize, Subscriber<HttpResult<PatientInfo>> subscriber) {
        // keyWord is put without an empty check or space stripping, so a null keyword becomes a
        // null map value. pageNo and pageSize are converted to text.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("keyWord", keyWord);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getSearchPatients(AppPaths.apiBaseUrl + "doctor/patientInfo/getSearchPatients", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 添加家庭成员
     **/
    public static void addFamilyMember(String patientId, String memberId, String relation, Subscriber<HttpResult> subscriber) {
        // relation is a free string passed as received. patientId and memberId name the two people
        // being linked.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        params.put("memberId", memberId);
        params.put("relation", relation);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/patientInfo/addFamilyMember", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************           账户信息模块          *****************************************************/
    
    /**
     * 获取账户信息数量
     **/
    public static void getIncomeCount(int menuType, Subscriber<HttpResult<IncomeCountInfo>> subscriber) {
        // menuType is converted to text, so 1 becomes "1". The counts come back typed as
        // IncomeCountInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("menuType", "" + menuType);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getIncomeCount(AppPaths.apiBaseUrl + "doctor/account/incomeCount", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取账户信息
     **/
    public static void getIncomeList(int menuType, String indexDate, int pageNo, Subscriber<HttpResult<IncomeListInfo>> subscriber) {
        // indexDate is forwarded as the caller formatted it, and no pageSize key is sent, so the
        // page length is whatever the server uses when the key is absent.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("menuType", "" + menuType);
        params.put("indexDate", indexDate);
        params.put("pageNo", "" + pageNo);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getIncomeList(AppPaths.apiBaseUrl + "doctor/account/incomeList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
        
    }
    
    /*****************************************************           商城产品管理模块           *****************************************************/
    
    /**
     * 产品首页列表
     * @param categoryId 分类id：0=精选列表
     * @param couponId 优惠券id
     * @param applicableProductType 限制的产品才可使用，0是全部,1是消费品商城，2是康复仪器商城，3是其他商城,4是服务产品
     * @param promotionId 促销活动id
     **/
    public static void productList(String keyWord, String categoryId, String couponId, String applicableProductType, String promotionId, int pageNo, Subscriber<HttpResult<GoodsInfo>> subscriber) {
        // The page length is fixed at "10". keyWord and categoryId are put even when null or
        // empty, while couponId, applicableProductType and promotionId are added only when
        // non-empty.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("keyWord", keyWord);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "10");
        params.put("categoryId", categoryId);
        if (!TextUtils.isEmpty(couponId)) {
            // Inside this branch couponId is a non-null String, so String.valueOf returns text
            // equal to it; the call changes nothing about the value.
            params.put("couponId", String.valueOf(couponId));
        }
        if (!TextUtils.isEmpty(applicableProductType)) {
            params.put("applicableProductType", String.valueOf(applicableProductType));
        }
        if (!TextUtils.isEmpty(promotionId)) {
            params.put("promotionId", promotionId);
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .productList(AppPaths.apiBaseUrl + "doctor/mall/productList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 产品详情
     **/
    public static void productDetail(String productId, Subscriber<HttpResult<Object>> subscriber) {
        // Sends productId with the session pair. The reply is typed as HttpResult of Object, so
        // the caller converts the product fields itself.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("productId", productId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .productDetail(AppPaths.apiBaseUrl + "doctor/mall/productDetail", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 服务产品列表
     **/
    public static void serviceProductList(String keyWord, Subscriber<HttpResult<Object>> subscriber) {
        // Reuses the productDetail service method but points it at doctor/mall/serviceProductList,
        // and sends keyWord instead of productId. Only the URL and the keys differ from
        // productDetail.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("keyWord", keyWord);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .productDetail(AppPaths.apiBaseUrl + "doctor/mall/serviceProductList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取收货地址
     * @param patientId 用户ID 当不传时表示医生使用
     **/
    public static void getShippingAddress(String patientId, Subscriber<HttpResult<Object>> subscriber) {
        // patientId is put unconditionally, so a null argument becomes a null map value rather
        // than being left out. The overload without a parameter omits the key altogether.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getShippingAddress(AppPaths.apiBaseUrl + "doctor/mall/getShippingAddress", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取诊所的收货地址
     **/
    public static void getShippingAddress(Subscriber<HttpResult<Object>> subscriber) {
        // Same path as the other getShippingAddress, but the map has no patientId key at all, only
        // the session pair.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getShippingAddress(AppPaths.apiBaseUrl + "doctor/mall/getShippingAddress", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 添加或更新地址
     * @param isDefault 1-默认 0-非默认 注: 只有添加的时候需要传默认 修改不需要传
     * info 中的 addressId 地址ID, 0-表示添加 大于0-表示更新
     **/
    public static void addOrUpdateAddress(int isDefault, String patientId, MallAddressInfo info, Subscriber<HttpResult<String>> subscriber) {
        // info must not be null, since its getters are called directly. Its addressId decides
        // between add and update, and a non-empty patientId ties the address to that patient.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        // A null or empty patientId leaves the key out, so the address is saved without a patient.
        if (!TextUtils.isEmpty(patientId)) {
            params.put("patientId", patientId);
        }
        // The values returned by info's getters are placed without conversion, so their types in
        // the map follow MallAddressInfo.
        params.put("addressId", info.getAddressId());
        params.put("receiverName", info.getReceiverName());
        params.put("receiverCity", info.getReceiverCity());
        params.put("receiverPhone", info.getReceiverPhone());
        params.put("receiverProvince", info.getReceiverProvince());
        params.put("receiverDistrict", info.getReceiverDistrict());
        params.put("address", info.getAddress());
        // isDefault is converted to text and put on every call, whether the request adds or
        // updates.
        params.put("isDefault", String.valueOf(isDefault));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .addOrUpdateAddress(AppPaths.apiBaseUrl + "doctor/mall/addOrUpdateAddress", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 删除地址
     * @param addressId 地址ID
     **/
    public static void deleteShippingAddress(String addressId, Subscriber<HttpResult> subscriber) {
        // Only addressId identifies what to delete. It is sent through common() to
        // doctor/mall/deleteAddress.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("addressId", addressId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/deleteAddress", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 提交订单
     * @param operateType 操作类型（0:创建订单；1:buy now）
     * @param productData JSON填充字符串
     * [{
     * "cartItemId ": "购物车购买必传",
     * "productId": 产品id,
     * "specificationsId": 产品规格id,
     * "quantity": 购买数量,
     * "couponId": 优惠券id
     * "promotionId": 促销活动id
     * }]
     **/
    public static void submitOrders(String addressId, String operateType, String orderRemark, String productData, Subscriber<HttpResult<Object>> subscriber) {
        // All four order fields are put unconditionally. productData must already be the JSON text
        // described above, since this method places the string as given without building or
        // checking it.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("addressId", addressId);
        params.put("operateType", operateType);
        params.put("orderRemark", orderRemark);
        params.put("productData", productData);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .submitOrders(AppPaths.apiBaseUrl + "doctor/mall/submitOrders", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取服务产品规则
     **/
    public static void getProductCostRule(String productId, String specificationId, Subscriber<HttpResult<Object>> subscriber) {
        // Sends productId and specificationId, both as strings, and receives the rules as an
        // untyped HttpResult of Object.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("productId", productId);
        params.put("specificationId", specificationId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getProductCostRule(AppPaths.apiBaseUrl + "doctor/mall/getProductCostRule", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取运费
     **/
    public static void getProductPostage(String productData, Subscriber<HttpResult> subscriber) {
        // productData is the same kind of JSON string submitOrders sends, so the caller can price
        // postage from the cart data before submitting the order.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("productData", productData);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/getProductPostage", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************           我的订单模块          *****************************************************/
    
    /**
     * 商品订单列表
     * @param pageNo  页码
     * @param status 订单状态，-1表示全部
     **/
    public static void getOrderList(int userType, int pageNo, String status, String pageSize, String menuType, Subscriber<HttpResult<MyOrder>> subscriber) {
        // status must not be null, because equals is called on it. The value "-1" is turned into
        // "", so asking for all orders still sends a status key, only empty, whereas
        // demandOrderList drops the key for "-1".
        HashMap params = new HashMap<>();
        String orderStatus = status.equals("-1") ? "" : status;
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("status", orderStatus);
        // pageSize is already a String, so String.valueOf returns the same text. It is also put
        // even when null, because String.valueOf(Object) turns null into "null".
        params.put("pageSize", String.valueOf(pageSize));
        params.put("userType", String.valueOf(userType));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("menuType", menuType);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .orderList(AppPaths.apiBaseUrl + "doctor/mall/myOrderList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 商品订单详情
     **/
    public static void getOrderDetail(String orderId, Subscriber<HttpResult<OrderDetail>> subscriber) {
        // Sends orderId with the session pair and receives the order typed as OrderDetail.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("orderId", orderId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getOrderDetail(AppPaths.apiBaseUrl + "doctor/mall/orderDetail", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * @param orderId 订单id
     * @param operateType 0-取消订单 1-删除订单(需要先取消订单的)
     * @param cancelDesc 取消时必填
     **/
    public static void removeOrder(int orderId, int operateType, String cancelDesc, Subscriber<HttpResult> subscriber) {
        // orderId and operateType are converted to text. cancelDesc is added only when non-empty,
        // so a deletion, which needs no reason, can pass null or "".
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("orderId", String.valueOf(orderId));
        params.put("operateType", String.valueOf(operateType));
        if (!TextUtils.isEmpty(cancelDesc)) {
            params.put("cancelDesc", cancelDesc);
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .removeOrder(AppPaths.apiBaseUrl + "doctor/mall/removeOrder", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取支付信息
     **/
    public static void getOrderPayInfo(String orderId, String payType, Subscriber<HttpResult> subscriber) {
        // orderId and payType are forwarded as strings. The payment data comes back in a raw
        // HttpResult, so the caller reads it for the chosen pay type.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("orderId", orderId);
        params.put("payType", payType);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/getOrderPayInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 再次购买
     **/
    public static void buyAgain(String orderId, Subscriber<HttpResult> subscriber) {
        // Sends orderId to doctor/mall/buyAgain and returns a raw HttpResult.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("orderId", orderId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/buyAgain", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 确认收货
     **/
    public static void confirmReceipt(String orderId, Subscriber<HttpResult<Object>> subscriber) {
        // Sends only orderId beside the session pair. The reply is typed as HttpResult of Object.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("orderId", orderId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .confirmReceipt(AppPaths.apiBaseUrl + "doctor/mall/confirmReceipt", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************        花园模块         *****************************************************/
    
    /**
     * 获取轮播图
     **/
    public static void getBanners(Subscriber<HttpResult<List<BannerBean>>> subscriber) {
        // Sends only the session pair to doctor/home/getBanners and receives a list of BannerBean.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getBanners(AppPaths.apiBaseUrl + "doctor/home/getBanners", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
        
    }
    
    /**
     * 获取标签列表
     * @param level 1 一级2级标签 2现有的二级标签列表 3 三级标签列表
     * @param parentLabelId 父级休息ID 仅level为2时必传
     **/
    public static void getLabels(int level, String parentLabelId, Subscriber<HttpResult<List<LabelBean>>> subscriber) {
        // level is converted to text. parentLabelId is put even when null, so levels that do not
        // need it still carry the key, with a null value.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("level", "" + level);
        params.put("parentLabelId", parentLabelId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getLabels(AppPaths.apiBaseUrl + "doctor/garden/getLabels", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取该标签下的所有文章
     * @param informationForm 资讯形式(1-图文音频列表，2-图文列表，3-短视频列表，4-长视频列表)
     **/
    public static void getArticles(String informationForm, String threeLabelId, int firstLabelId, int secondLabelId, int pageNo, Subscriber<HttpResult<ArticleInfo>> subscriber) {
        // firstLabelId and pageNo are always sent as text. secondLabelId, informationForm and
        // threeLabelId are optional, so the same endpoint can list articles for one, two or three
        // label levels.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("firstLabelId", "" + firstLabelId);
        params.put("pageNo", "" + pageNo);
        // Both -1 and 0 count as "no second label": 0 and -1 leave the key out, while 5 is sent as
        // "5".
        if (secondLabelId != -1 && secondLabelId != 0) {
            params.put("secondLabelId", "" + secondLabelId);
        }
        if (!TextUtils.isEmpty(informationForm)) {
            params.put("informationForm", informationForm);
        }
        if (!TextUtils.isEmpty(threeLabelId)) {
            params.put("threeLabelId", threeLabelId);
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getArticles(AppPaths.apiBaseUrl + "doctor/garden/getArticles", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取该标签下的所有文章 通过一级标签ID 和二级标签ID
     **/
    public static void getArticles(int firstLabelId, int secondLabelId, int pageNo, Subscriber<HttpResult<ArticleInfo>> subscriber) {
        // A shorter form of getArticles with no format or third-level filter. It applies the same
        // rule that drops secondLabelId when it is -1 or 0.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("firstLabelId", "" + firstLabelId);
        if (secondLabelId != -1 && secondLabelId != 0) {
            params.put("secondLabelId", "" + secondLabelId);
        }
        params.put("pageNo", "" + pageNo);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getArticles(AppPaths.apiBaseUrl + "doctor/garden/getArticles", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取热门文章列表
     **/
    public static void getHotArticles(Subscriber<HttpResult<ArticleInfo>> subscriber) {
        // Fixed values ask getArticles for window-recommended articles only: page 1 with up to 50
        // items, and no label filters.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("windowRecommend", "1");
        params.put("pageNo", "1");
        params.put("pageSize", "50");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getArticles(AppPaths.apiBaseUrl + "doctor/garden/getArticles", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取搜索结果 分页形式
     **/
    public static void getSearchArticles(String keyWord, int pageNo, Subscriber<HttpResult<ArticleInfo>> subscriber) {
        // keyWord is put as typed, with no empty check or space stripping, and no pageSize is
        // sent, so the page length comes from the server.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("keyWord", keyWord);
        params.put("pageNo", "" + pageNo);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getArticles(AppPaths.apiBaseUrl + "doctor/garden/getArticles", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 对文章或者评论点赞
     * @param articleId 为-1时不传文章ID
     * @param likeType 点赞类型
     * @param commentId 为-1时不传评论ID
     **/
    public static void ArticleLike(int articleId, int commentId, int likeType, Subscriber<HttpResult> subscriber) {
        // The articleId and commentId keys are each optional and likeType is always sent, so one
        // call can like an article, a comment, or send both ids together.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        if (articleId != -1) {
            params.put("articleId", "" + articleId);
        }
        params.put("likeType", "" + likeType);
        if (commentId != -1) {
            params.put("commentId", "" + commentId);
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .ArticleLike(AppPaths.apiBaseUrl + "doctor/garden/doctorLike", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 分享
     * @param patientIds 分享给患者时需要填写 其他情况可为空
     * @param groupIds 分享到群时需要填写 其他情况可为空 多个群用逗号隔开
     * @param shareUrl 分享的地址
     * @param shareType 分享类型
     **/
    public static void ArticleShare(int articleId, int shareType, String patientIds, String groupIds, String shareUrl, Subscriber<HttpResult> subscriber) {
        // patientIds and groupIds are put even when null or empty, so both keys are present on
        // every share whatever the share type.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("articleId", "" + articleId);
        params.put("shareType", "" + shareType);
        params.put("patientIds", patientIds);
        params.put("groupIds", groupIds);
        params.put("shareUrl", shareUrl);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .ArticleShare(AppPaths.apiBaseUrl + "doctor/garden/share", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 报告解读
     * @param checkKindCode 检查类别编码
     * @param checkTypeCode 检查项编码
     * @param data 需要拼接的报告数据
     **/
    public static void interpret(String checkKindCode, String checkTypeCode, String data, Subscriber<HttpResult> subscriber) {
        // The three fields go to doctor/report/interpretVer2 unchanged; data must already be
        // assembled into the single string the endpoint reads.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("checkKindCode", checkKindCode);
        params.put("checkTypeCode", checkTypeCode);
        params.put("data", data);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .interpret(AppPaths.apiBaseUrl + "doctor/report/interpretVer2", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 我的收藏列表
     * @param labelId 标签ID
     **/
    public static void getCollectArticles(int labelId, int pageNo, Subscriber<HttpResult<ArticleInfo>> subscriber) {
        // Uses the getArticles service method but points it at doctor/garden/collectionList.
        // labelId -1 leaves the label filter out, and pages hold 10 items.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        if (labelId != -1) {
            params.put("labelId", "" + labelId);
        }
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "10");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getArticles(AppPaths.apiBaseUrl + "doctor/garden/collectionList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 收藏
     **/
    public static void collection(String articleId, Subscriber<HttpResult> subscriber) {
        // No instituteId is sent here, only tokenId and the article id string.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("articleId", articleId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/garden/collection", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 删除收藏列表
     * @param articleIds "1_2_3_4" ...这种格式
     **/
    public static void cancelCollection(String articleIds, Subscriber<HttpResult> subscriber) {
        // articleIds carries several ids in one string joined by underscores, so removing ids 3, 7
        // and 9 means passing "3_7_9"; the joining is done by the caller.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("articleIds", articleIds);
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/garden/cancelCollection", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************        报告中心模块         *****************************************************/
    
    /**
     * 报告列表
     * @param keyWord 关键字
     *@param  status 报告状态 0待查看 1待处理 2已处理
     *@param  remind 该值为1时为待复查提醒
     *@param  pageNo 页面
     *@param  pageSize 每一页大小
     **/
    
    public static void getReportCenter(String keyWord, int status, int remind, int pageNo, int pageSize, Subscriber<HttpResult> subscriber) {
        // No instituteId key is added to this request. Paging values are converted to text, and
        // keyWord, status and remind are each optional.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord);
        }
        // -1 leaves status out, so 0 is a real filter that is sent as "0".
        if (status != -1) {
            params.put("status", String.valueOf(status));
        }
        // remind follows the same -1 rule, so only -1 drops it.
        if (remind != -1) {
            params.put("remind", String.valueOf(remind));
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getReportList(AppPaths.apiBaseUrl + "doctor/report/center", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    //========================== 患者报告 start ===========================//
    
    /**
     * 报告列表
     **/
    public static void patientReportList(String patientId, int pageNo, Subscriber<HttpResult> subscriber) {
        // Lists one patient's reports from doctor/report/pcenter with a fixed page length of "10".
        // No instituteId key is added.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", "10");
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getReportList(AppPaths.apiBaseUrl + "doctor/report/pcenter", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取医院指标
     **/
    public static void getMeasureItemNormal(Subscriber<HttpResult<List<MeasureScopeBean>>> subscriber) {
        // Sends only the session pair and receives a list of MeasureScopeBean with the reference
        // ranges.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getMeasureItemNormal(AppPaths.apiBaseUrl + "doctor/report/getMeasureItemNormal", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 根据报告获取详情任务
     **/
    public static void getTaskInfo(String reportId, Subscriber<HttpResult<ReportDetailInfo>> subscriber) {
        // Sends reportId to doctor/report/detail and receives the report and its task typed as
        // ReportDetailInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("reportId", reportId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getTaskInfo(AppPaths.apiBaseUrl + "doctor/report/detail", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 上传线下诊断
     **/
    public static void quickAdd(Map<String, Object> params, Subscriber<HttpResult> subscriber) {
        // Forwards the caller's map unchanged to doctor/report/outPatient; no session keys are
        // added, so the map must already contain them.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/outPatient", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 处理任务
     * @param reportId 报告ID
     * @param advise 文字建议
     * @param adviceDoctorPic 图片处理
     **/
    public static void handTask(String reportId, String patientId, String advise, String adviceDoctorPic, String spFeedback, String feedbackPic, Subscriber<HttpResult> subscriber) {
        // All six report fields are put unconditionally, so a text-only reply still sends
        // adviceDoctorPic and feedbackPic keys, holding whatever the caller passed, null included.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("advise", advise);
        params.put("adviceDoctorPic", adviceDoctorPic);
        params.put("reportId", reportId);
        params.put("patientId", patientId);
        params.put("spFeedback", spFeedback);
        params.put("feedbackPic", feedbackPic);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/edit", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取用户所有医疗数据
     * @param patientId 用户id
     **/
    public static void getPatientMedical(String patientId, Subscriber<HttpResult<List<PatientMedicalInfo>>> subscriber) {
        // Sends patientId to doctor/report/measureItem through the patientMedical service method;
        // the reply is a list of PatientMedicalInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .patientMedical(AppPaths.apiBaseUrl + "doctor/report/measureItem", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取折线图列表
     * @param dayNum --dateStr 之前dayNum个指标, 为空时表示查找当天dayNum个指标
     * @param dateStr --有dateStr时 需要先判断dayNum时间是否超过了当月，没有超过则不翻页
     **/
    public static void reportChartMessageByType(String patientId, String itemKey, String dayNum, String dateStr, int pageNo, Subscriber<HttpResult<ChartListInfo>> subscriber) {
        // Requests one measurement series from doctor/report/measureList, 20 points per page, by
        // patientId and itemKey. dayNum and dateStr together choose the window.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        params.put("itemKey", itemKey);
        // String concatenation turns a null dayNum into the text "null", while "" stays "".
        // dateStr, by contrast, is put directly and so can be a null value.
        params.put("dayNum", "" + dayNum);
        params.put("dateStr", dateStr);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "20");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .reportChartMessageByType(AppPaths.apiBaseUrl + "doctor/report/measureList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取详细数据列表
     * @param startTime 开始时间
     * @param endTime 截止时间
     * @param patientId 患者id
     * @param pageNo 页数
     **/
    public static void measureList(String patientId, int pageNo, String itemKey, String startTime, String endTime, Subscriber<HttpResult<ChartListInfo>> subscriber) {
        // Same endpoint and service method as reportChartMessageByType, but bounded by start and
        // end times instead of dayNum and dateStr. Each bound is added only when non-empty, so
        // either side can be left open.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        params.put("itemKey", itemKey);
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", "20");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .reportChartMessageByType(AppPaths.apiBaseUrl + "doctor/report/measureList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 上传医疗数据
     * @param params 上传的医疗数据参数
     **/
    public static void uploadMedicalData(Map<String, Object> params, Subscriber<HttpResult> subscriber) {
        // Sends the caller's map unchanged to doctor/report/uploadData; no tokenId or instituteId
        // is added here.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/uploadData", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 患者报告 end ============================//
    
    /*****************************************************         服务包流程模块         *****************************************************/
    
    /**
     * 患者健康管理
     **/
    public static void addRecord(Map<String, Object> params, Subscriber<HttpResult> subscriber) {
        // Forwards the caller's map unchanged to doctor/serviceManager/addRecord, so the record's
        // fields and the session keys are all the caller's responsibility.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/serviceManager/addRecord", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取记录列表
     **/
    public static void getRecordList(String patientId, int pageNo, int pageSize, Subscriber<HttpResult<ServiceHistoryInfo>> subscriber) {
        // patientId is put with paging converted to text; the reply is typed as
        // ServiceHistoryInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .recordList(AppPaths.apiBaseUrl + "doctor/serviceManager/recordList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
        
    }
    
    /**
     * 根据病人签约产品Id获取产品补充投诉
     **/
    public static void getProductMargin(String marginId, Subscriber<HttpResult> subscriber) {
        // Sends marginId to doctor/mall/getProductMargin and returns a raw HttpResult.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("marginId", marginId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/getProductMargin", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取最近一条的数据拼上去
     */
    public static void getRecentMeasureData(String patientId, Subscriber<HttpResult<List<CheckDataBean>>> subscriber) {
        // Sends patientId to doctor/report/recentMeasureData; the reply is a list of CheckDataBean
        // holding the latest values.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("patientId", patientId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getRecentMeasureData(AppPaths.apiBaseUrl + "doctor/report/recentMeasureData", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************        首页数据         *****************************************************/
    
    /**
     * 获取异常数据
     **/
    public static void getRecommendInfo(Subscriber<HttpResult<RecommendInfo>> subscriber) {
        // Sends only the session pair to doctor/home/getRecommendInfo; the reply is typed as
        // RecommendInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getRecommendInfo(AppPaths.apiBaseUrl + "doctor/home/getRecommendInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取签约人数列表和获取柱状图数据
     **/
    public static void getContractProgress(Subscriber<HttpResult<SpendInfo>> subscriber) {
        // Sends only the session pair to doctor/account/getContractProgress; both the counts and
        // the chart data come back together in one SpendInfo.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getContractProgress(AppPaths.apiBaseUrl + "doctor/account/getContractProgress", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 是否有商城模块
     **/
    public static void getProductType(Subscriber<HttpResult> subscriber) {
        // Sends only the session pair to doctor/mall/productType; the raw HttpResult carries the
        // answer for the caller to inspect.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/productType", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************         购物车模块       *****************************************************/
    
    /**
     * 添加购物车
     **/
    public static void addItemToCart(String productId, String productNum, String productSkuId, Subscriber<HttpResult> subscriber) {
        // productNum is a String, so the caller converts the quantity before calling. All three
        // product keys are put even when null.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("productId", productId);
        params.put("productNum", productNum);
        params.put("productSkuId", productSkuId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/addItemToCart", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 购物车产品列表
     * @param type 商品类型(0:实物商品;1:虚拟商品)',
     **/
    public static void getCartProductList(int type, Subscriber<HttpResult<List<CartItemBean>>> subscriber) {
        // type is converted to text, so 0 becomes "0" and 1 becomes "1". The reply is a list of
        // CartItemBean.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("type", "" + type);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getCartProductList(AppPaths.apiBaseUrl + "doctor/mall/getCartProductList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 改变产品数量
     * @param quantity 购买数量
     **/
    public static void updateCartItem(String cartItemId, String quantity, Subscriber<HttpResult> subscriber) {
        // quantity is already text and is sent as given, so the new count replaces the cart item's
        // value rather than being added to it on this side.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("cartItemId", cartItemId);
        params.put("quantity", quantity);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/updateCartItem", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 删除产品
     * @param cartItemId 购物车ID
     **/
    public static void removeCartItem(String cartItemId, Subscriber<HttpResult> subscriber) {
        // Only cartItemId identifies the cart line to remove.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("cartItemId", cartItemId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/removeCartItem", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************      公共信息模块      *****************************************************/
    
    /**
     * 修改报告状态为已读
     * @param reportId 报告id
     **/
    public static void reportRead(String reportId, Subscriber<HttpResult> subscriber) {
        // No instituteId key is added to this request, only tokenId and reportId.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("reportId", reportId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/read", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 医生点击报告提醒
     * @param reportId 报告ID
     * @param remindCheckDate 下次复查时间
     **/
    public static void remind(String reportId, String remindCheckDate, Subscriber<HttpResult> subscriber) {
        // remindCheckDate is forwarded as the caller formatted it; this method does not parse or
        // check the date.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("reportId", reportId);
        params.put("remindCheckDate", remindCheckDate);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/remind", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 取消该复查时间
     **/
    public static void delRemind(String reportId, Subscriber<HttpResult> subscriber) {
        // Only reportId identifies which reminder to cancel; no date is sent.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("reportId", reportId);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/delRemind", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 更改复查时间
     **/
    public static void updateRemind(String reportId, String remind, String remindCheckDate, Subscriber<HttpResult> subscriber) {
        // remind and remindCheckDate are strings placed as given, so both the flag and the new
        // date are formatted by the caller.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("reportId", reportId);
        params.put("remind", remind);
        params.put("remindCheckDate", remindCheckDate);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/updateRemind", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    //========================== 意见反馈历史的列表 start ===========================/
    
    /**
     * 意见反馈的历史列表
     **/
    public static void demandOrderList(int pageNo, String status, Subscriber<HttpResult<MyOrder>> subscriber) {
        // Calls the orderList service method used by getOrderList, but at
        // doctor/mall/demandOrderList, and types the reply as MyOrder.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        // status must not be null because equals is called on it. "-1" leaves the key out
        // entirely, while getOrderList sends an empty value for the same input.
        if (!status.equals("-1")) {
            params.put("status", status);
        }
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize ", String.valueOf(10));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .orderList(AppPaths.apiBaseUrl + "doctor/mall/demandOrderList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //======================= 意见反馈历史的列表 end =========================/
    
    //========================= 忘记密码 start===========================/
    public static void forgotPassword(String mobile, String securityCode, String password, Subscriber<HttpResult> subscriber) {
        // The phone goes under the key mobile rather than telphone. The new password is placed as
        // received, and tokenId is still put even though the default passed to the lookup is "".
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("mobile", mobile);
        params.put("securityCode", securityCode);
        params.put("password", password);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/forgetPassWord", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 修改账号信息
     **/
    public static void updateAccount(String telphone, String securityCode, Subscriber<HttpResult> subscriber) {
        // Sends telphone and securityCode together, so the code from sendSms must be passed in the
        // same call that changes the phone.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("telphone", telphone);
        params.put("securityCode", securityCode);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/updateAccount", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 修改密码
     **/
    public static void updatePassWord(String oldPassword, String newPassword, Subscriber<HttpResult> subscriber) {
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        // Both passwords pass through SignUtils.encrypt before they are placed, so the map never
        // holds the plain text. The new one goes under the key newpassword.
        params.put("password", SignUtils.encrypt(oldPassword));
        params.put("newpassword", SignUtils.encrypt(newPassword));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/updatePassWord", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 首页启动广告
     **/
    public static void getAdvertising(Subscriber<HttpResult> subscriber) {
        // Sends only the session pair to doctor/home/getStartAd and returns a raw HttpResult.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/home/getStartAd", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    
    
    //============================== 优惠券 start ===========================//
    
    /**
     * 获取首页优惠券
     **/
    public static void getHomeCoupons(Subscriber<HttpResult> subscriber) {
        // Sends tokenId alone; no instituteId key is added for the coupon list.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/home/getCanReceiveCoupons", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 领取优惠券
     **/
    public static void drawCoupons(int getType, String couponIds, Subscriber<HttpResult> subscriber) {
        // couponIds is one string, so several ids must be joined by the caller. getType is
        // converted to text. No instituteId key is added.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("couponIds", couponIds);
        params.put("getType", String.valueOf(getType));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/collectCoupons", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    //========================== 优惠券 end ============================//
    /*****************************************************          促销模块        ******************************************************/
    
    /**
     * 获取产品促销信息
     *@param productId 首页类型查询时
     *@param productIds 购买时查询优惠券时
     **/
    public static void getProductPromotion(String productId, String productIds, Subscriber<HttpResult<PromotionInfo>> subscriber) {
        // productIds and productId are each optional and independent, so a caller can send one,
        // both or neither. An empty or null value leaves that key out.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        if (!TextUtils.isEmpty(productIds)) {
            params.put("productIds", productIds);
        }
        if (!TextUtils.isEmpty(productId)) {
            params.put("productId", productId);
        }
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .getProductPromotion(AppPaths.apiBaseUrl + "doctor/mall/getProductPromotion", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 得到医生的优惠券
     * @param useStatus 1 可以使用 2已使用 3 已过期
     **/
    public static void getDoctorCoupons(int useStatus, int pageNo, Subscriber<HttpResult> subscriber) {
        // useStatus and pageNo are converted to text, and the page length is fixed at "10".
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("useStatus", String.valueOf(useStatus));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", "10");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/mall/getDoctorCoupons", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /*****************************************************          其他模块        ******************************************************/
    
    /**
     * 获取具体的检查条目上传数据,除了尿项外
     **/
    public static void getCheckCount(String startTime, String endTime, Subscriber<HttpResult> subscriber) {
        // startTime and endTime are both put unconditionally and unformatted, so the caller
        // supplies them in the form the endpoint reads.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/report/getCheckCount", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取评论列表
     **/
    public static void getDoctorCommentList(int pageNo, Subscriber<HttpResult> subscriber) {
        // Sends tokenId and paging only, with a fixed page length of "10" and no instituteId.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", "10");
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/garden/getDoctorCommentList", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 评论和回复
     * commentId 回复时传值
     **/
    public static void doctorComment(int articleId, String commentId, String content, String imgUrl, Subscriber<HttpResult> subscriber) {
        // articleId -1 leaves the key out, and commentId is added only when non-empty, so a reply
        // carries commentId while a new comment does not. content and imgUrl are put even when
        // null.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        if (articleId != -1) {
            params.put("articleId", String.valueOf(articleId));
        }
        if (!TextUtils.isEmpty(commentId)) {
            params.put("commentId", commentId);
        }
        params.put("content", content);
        params.put("imgUrl", imgUrl);
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/garden/doctorComment", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 获取评论的未读数量
     **/
    public static void getUnreadCommentNum(Subscriber<HttpResult> subscriber) {
        // Sends tokenId alone to doctor/garden/getUnreadCommentNum and returns the count in a raw
        // HttpResult.
        Map params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/garden/getUnreadCommentNum", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
    
    /**
     * 根据区ID获取地址列表
     * 用于商城
     **/
    public static void getAddressById(int areaId, Subscriber<HttpResult> subscriber) {
        // Sends only areaId, converted to text, with no session keys, so the lookup works the same
        // before or after login.
        Map params = new HashMap<>();
        params.put("areaId", String.valueOf(areaId));
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "sys/app/getAreasByParentId", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(subscriber);
    }
}
