/*
 * Declares the doctor app's backend calls as a Retrofit interface. Every method is a POST whose
 * body is a String-keyed map, and every reply comes back as an RxJava 1 Observable of HttpResult.
 * Methods with a bare @POST take their path from the caller through the @Url argument at each
 * call, while the rest carry a fixed path in the annotation; both kinds resolve against the base
 * URL of the Retrofit instance that builds the implementation. The type argument of HttpResult
 * tells the converter what shape to give the data part, and a raw HttpResult leaves that shape
 * undeclared. HttpResultSubscriber in this package is written to receive such HttpResult streams.
 */
package com.gartador.doctor.http;

import aio.yftx.library.http.HttpResult;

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
import com.gartador.doctor.entity.MeasureScopeBean;
import com.gartador.doctor.entity.MyOrder;
import com.gartador.doctor.entity.OrderDetail;
import com.gartador.doctor.entity.PatientAuditInfo;
import com.gartador.doctor.entity.PatientCodeInfo;
import com.gartador.doctor.entity.PatientDetailInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.PatientMedicalInfo;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.entity.ProtocolInfo;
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

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {
    public static final String BASE_URL = "http://api.clinicapp.example/api/";



    //发送短信验证码
    @POST
    Observable<HttpResult> sendSms(@Url String url, @Body Map<String, Object> params);

    //验证短信验证码
    @POST
    Observable<HttpResult> verifySms(@Url String url, @Body Map<String, Object> params);

    //商城查询商品
    @POST
    Observable<HttpResult<GoodsInfo>> productList(@Url String url, @Body Map<String, Object> params);

    //商城查询商品详情
    @POST
    Observable<HttpResult<Object>> productDetail(@Url String url, @Body Map<String, Object> params);

    //商城查询省市区/县
    @POST
    Observable<HttpResult<Object>> getShippingAddress(@Url String url, @Body Map<String, Object> params);

    //商城计算商品运费、提交验证库存
    @POST
    Observable<HttpResult<Object>> getProductCostRule(@Url String url, @Body Map<String, Object> params);

    //商城查询商品促销
    @POST
    Observable<HttpResult<PromotionInfo>> getProductPromotion(@Url String url, @Body Map<String, Object> params);

    //商城提交医生信息、订单
    @POST
    Observable<HttpResult<Object>> submitOrders(@Url String url, @Body Map<String, Object> params);

    //商城查询推荐信息
    @POST
    Observable<HttpResult<RecommendInfo>> getRecommendInfo(@Url String url, @Body Map<String, Object> params);

    //商城查询订单列表
    @POST
    Observable<HttpResult<MyOrder>> orderList(@Url String url, @Body Map<String, Object> params);

    //商城撤销订单
    @POST
    Observable<HttpResult> removeOrder(@Url String url, @Body Map<String, Object> params);

    //商城获取进度（状态）

    @POST
    Observable<HttpResult<SpendInfo>> getContractProgress(@Url String url, @Body Map<String, Object> params);

    //商城查询进度详情（任务详情）

    @POST
    Observable<HttpResult<ReportDetailInfo>> getTaskInfo(@Url String url, @Body Map<String, Object> params);

    //商城查询进度详情（体检报告列表）

    @POST
    Observable<HttpResult> getReportList(@Url String url, @Body Map<String, Object> params);

    //商城查询订单详情
    @POST
    Observable<HttpResult<OrderDetail>> getOrderDetail(@Url String url, @Body Map<String, Object> params);

    //商城确认收货
    @POST
    Observable<HttpResult<Object>> confirmReceipt(@Url String url, @Body Map<String, Object> params);

    //通用接口
    @POST
    Observable<HttpResult> common(@Url String url, @Body Map<String, Object> params);

    //加载Banner图片等信息
    @POST
    Observable<HttpResult<List<BannerBean>>> getBanners(@Url String url, @Body Map<String, Object> params);

    //添加或修改地址
    @POST
    Observable<HttpResult<String>> addOrUpdateAddress(@Url String url, @Body Map<String, Object> params);

    //查询购物车列表
    @POST
    Observable<HttpResult<List<CartItemBean>>> getCartProductList(@Url String url, @Body Map<String, Object> params);

    //查询测量项目
    @POST
    Observable<HttpResult<List<MeasureScopeBean>>> getMeasureItemNormal(@Url String url, @Body Map<String, Object> params);

    //查询测量数据
    @POST
    Observable<HttpResult<List<CheckDataBean>>> getRecentMeasureData(@Url String url, @Body Map<String, Object> params);


    //查询医生信息
    @POST
    Observable<HttpResult<DoctorInfo>> getDoctorDetail(@Url String url, @Body Map<String, Object> params);

    //查询营收总览
    @POST
    Observable<HttpResult<IncomeCountInfo>> getIncomeCount(@Url String url, @Body Map<String, Object> params);

    //查询营收明细
    @POST
    Observable<HttpResult<IncomeListInfo>> getIncomeList(@Url String url, @Body Map<String, Object> params);

    //添加或修改信息
    @POST
    Observable<HttpResult<PatientCodeInfo>> addOrUpdateInfo(@Url String url, @Body Map<String, Object> params);

    //查询历史记录
    @POST
    Observable<HttpResult<ServiceHistoryInfo>> recordList(@Url String url, @Body Map<String, Object> params);

    //application注册
    @POST
    Observable<HttpResult> applicationRegisteration(@Url String url, @Body Map<String, Object> params);

    //application注册验证
    @POST
    Observable<HttpResult> registrationVerification(@Url String url, @Body Map<String, Object> params);

    // 账号注册
    @POST("doctor/userAccount/register")
    Observable<HttpResult> register(@Body Map<String, Object> params);


    //检测并获取最新版本、application升级
    @POST
    Observable<HttpResult<VersionInfo>> checkVersionNew(@Url String url, @Body Map<String, Object> params);

    //解读
    @POST
    Observable<HttpResult> interpret(@Url String url, @Body Map<String, Object> params);

    //校验
    @POST
    Observable<HttpResult> validate(@Url String url, @Body Map<String, Object> params);

    //查询患者列表
    @POST
    Observable<HttpResult<PatientInfo>> getPatientInfo(@Url String url, @Body Map<String, Object> params);


    //查询医生所属诊所
    @POST
    Observable<HttpResult<List<InstituteInfo>>> getClinicsByDoctor(@Url String url, @Body Map<String, Object> params);

    //查询患者服务列表
    @POST("doctor/servicepage/patientServices")
    Observable<HttpResult<ServicesInfo>> getPatientServiceList(@Body Map<String, Object> params);

    //获取患者详情
    @POST
    Observable<HttpResult<PatientInfo.PatientBean>> getPatientDetail(@Url String url, @Body Map<String, Object> params);

    //获取所有标签
    @POST
    Observable<HttpResult<List<LabelBean>>> getLabels(@Url String url, @Body Map<String, Object> params);


    //获取家庭成员
    @POST
    Observable<HttpResult<List<FamilyMember>>> getFamilyMember(@Url String url, @Body Map<String, Object> params);

    //获取标签列表

    @POST
    Observable<HttpResult<List<TagBean>>> getTagList(@Url String url, @Body Map<String, Object> params);

    //搜索患者
    @POST
    Observable<HttpResult<PatientInfo>> getSearchPatients(@Url String url, @Body Map<String, Object> params);

    //查询诊所标签

    @POST
    Observable<HttpResult<List<TagBean>>> getClinicTag(@Url String https, @Body Map<String, Object> params);

    //患者病历记录

    @POST
    Observable<HttpResult<List<PatientMedicalInfo>>> patientMedical(@Url String https, @Body Map<String, Object> params);

    //查询文章

    @POST
    Observable<HttpResult<ArticleInfo>> getArticles(@Url String url, @Body Map<String, Object> params);

    //文章点赞
    @POST
    Observable<HttpResult> ArticleLike(@Url String url, @Body Map<String, Object> params);

    //文章转发

    @POST
    Observable<HttpResult> ArticleShare(@Url String url, @Body Map<String, Object> params);

    //扫码登录
    @POST("doctor/userAccount/codeLogin")
    Observable<HttpResult>scanLogin (@Body Map<String, Object> params);

    //查询订单数量
    @POST("doctor/order/count")
    Observable<HttpResult> getOrderCount(@Body Map<String, Object> params);

    /**
     * The caller passes the endpoint path each time, so this query can target any report URL, and
     * the reply's data is converted into ChartListInfo. The annotation shares a line with the
     * comment but still applies to this method, because a Java annotation attaches to the
     * declaration that follows it.
     */
    @POST //查询图表报告
    Observable<HttpResult<ChartListInfo>> reportChartMessageByType(@Url String url, @Body Map<String, Object> params);

    //查询患者详情信息
    @POST("doctor/patientInfo/info")
    Observable<HttpResult<PatientInfo.PatientBean>> getPatientDetailInfo(@Body Map<String, Object> params);

    //查询诊所服务

    @POST("doctor/servicepage/list")
    Observable<HttpResult<List<ClinicPackageServiceInfo>>> getSaleServicePackage(@Body Map<String, Object> params);

    //签约二维码

    @POST("doctor/servicepage/familySign")
    Observable<HttpResult<List<SignQrCodeBean>>> familySign(@Body Map<String, Object> params);

    //查询签约
    @POST("doctor/servicepage/patientSignDetail")
    Observable<HttpResult<List<SignServiceInfo>>> getPatientSignDetail(@Body Map<String, Object> params);
    //校验身份证号码

    @POST("doctor/servicepage/validateIdCard")
    Observable<HttpResult<PatientDetailInfo>> isValidIdCard(@Body Map<String, Object> params);


    //签约列表 分页
    @POST("doctor/servicepage/familySignServicePage")
    Observable<HttpResult<List<FamilySignServiceBean>>> getFamilySignServicePage(@Body Map<String, Object> params);

    /**
     * The HttpResult here is raw, so its data part has no declared type. The caller must inspect
     * or cast whatever the converter produced before using it.
     */
    @POST("doctor/patientInfo/screenMessage")
    Observable<HttpResult> getLabelAndServicePack(@Body Map<String, Object> params);

    /**
     * Unlike countSignAuditing and getAuditingDoctorCount, which return a raw HttpResult, this
     * count arrives already typed as ServiceManagerCountBean, so callers read fields instead of
     * casting.
     */
    @POST("doctor/serviceManager/count")
    Observable<HttpResult<ServiceManagerCountBean>> serviceManagerCount(@Body Map<String, Object> params);

    //服务管理患者列表

    @POST("doctor/serviceManager/patientList")
    Observable<HttpResult<ServiceManagerInfo>> serviceManagerList(@Body Map<String, Object> params);


    /**
     * Returns ClinicPersonInfo rather than one of the patient types, so callers read the result
     * through that class. Every query condition travels in the params map, which Retrofit
     * serializes as the request body through its configured converter.
     */
    @POST("doctor/patientInfo/isValidDatePatientInfo")
    Observable<HttpResult<ClinicPersonInfo>> isValidDatePatientInfo(@Body Map<String, Object> params);


 //审核列表
    @POST("doctor/servicepage/signAuditing")
    Observable<HttpResult<List<PatientAuditInfo>>> getSignAuditing(@Body Map<String, Object> params);


    //处理签约审核
    @POST("doctor/servicepage/handlingSignAuditing")
    Observable<HttpResult> handlingSignAuditing(@Body Map<String, Object> params);


    //删除签约
    @POST("doctor/servicepage/removeSign")
    Observable<HttpResult> removeSign(@Body Map<String, Object> params);


    /**
     * Another raw HttpResult: the result sits in the untyped data part, and the caller must read
     * and convert it. A subscriber built on HttpResultSubscriber still gets the 000 and 004 code
     * handling for this call.
     */
    @POST("doctor/servicepage/countSignAuditing")
    Observable<HttpResult> countSignAuditing(@Body Map<String, Object> params);

// 查询签约  协议列表
    @POST("doctor/servicepage/getPatientProtocol")
    Observable<HttpResult<List<ProtocolInfo>>> getPatientProtocol(@Body Map<String, Object> params);

    //删除患者信息

    @POST("doctor/patientInfo/deletePatient")
    Observable<HttpResult> deletePatient(@Body Map<String, Object> params);

//删除家庭成员

    @POST("doctor/patientInfo/deleteFamilyMember")
    Observable<HttpResult> deleteFamilyMember(@Body Map<String, Object> params);

    //查询服务包标签
    @POST("doctor/servicepage/pageProductTags")
    Observable<HttpResult<List<TagBean>>> pageProductTags(@Body Map<String, Object> params);

    //查询标签列表
    @POST("doctor/tagInfo/servicepageTag")
    Observable<HttpResult<List<TagBean>>> servicePageTag(@Body Map<String, Object> params);

    //签约审核详情
    @POST("doctor/servicepage/signAuditingDetail")
    Observable<HttpResult<List<FamilySignServiceBean>>> getSignAuditingDetail(@Body Map<String, Object> params);

   //意见反馈

    @POST("doctor/feedback/submit")
    Observable<HttpResult> submitFeedback(@Body Map<String, Object> params);

  //模版详情
    @POST("doctor/servicepage/templetDetail")
    Observable<HttpResult<ServiceTempletDetailInfo>> templetDetail(@Body Map<String, Object> params);

    //服务管理统计列表
    @POST("doctor/serviceManager/countList")
    Observable<HttpResult<ServiceStatisticsInfo>> getServiceManagerCountList(@Body Map<String, Object> params);

    //医生绑定设备
    @POST("doctor/doctorInfo/doctorDeviceBind")
    Observable<HttpResult> doctorDeviceBind(@Body Map<String, Object> params);

    //医生设备解绑
    @POST("doctor/doctorInfo/doctorDeviceRelieveBind")
    Observable<HttpResult> doctorDeviceRelieveBind(@Body Map<String, Object> params);

    //医生设备列表
    @POST("doctor/doctorInfo/doctorDeviceList")
    Observable<HttpResult<List<DeviceBean>>> doctorDeviceList(@Body Map<String, Object> params);

    //查询医生设备详情
    @POST("doctor/doctorInfo/doctorDeviceDetail")
    Observable<HttpResult> doctorDeviceDetail(@Body Map<String, Object> params);

    //设置地址
    @POST("doctor/order/updateAddress")
    Observable<HttpResult> updateAddress(@Body Map<String, Object> params);

    //获取待审核医生列表
    @POST("doctor/clinic/getAuditingDoctors")
    Observable<HttpResult<List<ClinicAuditInfo>>> getAuditingDoctors(@Body Map<String, Object> params);

    //查询待审核诊所医生信息
    @POST("doctor/clinic/getAuditingDoctorDetail")
    Observable<HttpResult<RegisterInfo>> getAuditingDoctorDetail(@Body Map<String, Object> params);

    //审核通过医生
    @POST("doctor/clinic/passAuditingDoctor")
    Observable<HttpResult> passAuditingDoctor(@Body Map<String, Object> params);

    //查询待审核医生数量
    @POST("doctor/clinic/getAuditingDoctorCount")
    Observable<HttpResult> getAuditingDoctorCount(@Body Map<String, Object> params);

    //查询诊所详情
    @POST("doctor/clinic/getClinicInfo")
    Observable<HttpResult> getClinicInfo(@Body Map<String, Object> params);

    //查询诊所所有签约医生
    @POST("doctor/clinic/getClinicDoctor")
    Observable<HttpResult<List<DoctorInfo>>> getClinicDoctor(@Body Map<String, Object> params);

    //查询单个诊所签约套餐信息
    @POST("doctor/clinic/servicePages")
    Observable<HttpResult<List<ClinicServiceInfo>>> getClinicServicePages(@Body Map<String, Object> params);

    //诊所医生删除
    @POST("doctor/clinic/deleteClinicDoctor")
    Observable<HttpResult> deleteClinicDoctor(@Body Map<String, Object> params);


    //修改诊所信息
    @POST("doctor/clinic/updateClinicInfo")
    Observable<HttpResult> updateClinicInfo(@Body Map<String, Object> params);

    //删除诊所标签
    @POST("doctor/clinic/deleteTag")
    Observable<HttpResult> deleteClinicTag(@Body Map<String, Object> params);

    //添加诊所标签
    @POST("doctor/clinic/addTagInfo")
    Observable<HttpResult> addClinicTag(@Body Map<String, Object> params);

    //删除组
    @POST("doctor/groupInfo/delete")
    Observable<HttpResult> deleteGroup(@Body Map<String, Object> map);
}
