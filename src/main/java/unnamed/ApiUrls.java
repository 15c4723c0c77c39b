/*
 * Gathers the server endpoint and web page addresses the app uses as constants, grouped by feature
 * in the comments, plus one boolean switch for network debugging. Entries from getOpenTokenUrl
 * onward are apiRootUrl plus a path, so they move with apiRootUrl. The entries above it are
 * complete literals and keep their value even where they share the same host. baseUrl and
 * apiRootUrl hold the same text, but nothing here ties one to the other.
 */
package unnamed;

/**
 * Every field is implicitly public, static and final and is initialized from literals or other
 * constants, so each is a compile-time constant that javac copies into the classes reading it.
 * After changing a value, those classes must be recompiled to see it. debugFlag is a constant too,
 * so any condition on it is fixed at compile time.
 */
public interface ApiUrls {
    //    万能开关门
    String icRealCardAdjustUrl = "https://api.bakeshop.example/api/v1/Staff/ICrealcardadjust";
    //    360宝卡 start
    //    查询卡余额
    String canteenMyCardUrl = "https://api.bakeshop.example/api/v1/HappyLand/CanTeen/MyCard";
    //    创建餐卡，随卡信息
    String createMealCardUrl = "https://api.bakeshop.example/api/v1/HappyLand/CanTeen/CreateMealCard";
    //    创建静态消费码
    String createStaticConsumeCodeUrl = "https://api.bakeshop.example/api/v1/HappyLand/CanTeen/CreateStaticConsumecode";
    //    创建消费码
    String getConsumeCodeUrl = "https://api.bakeshop.example/api/v1/HappyLand/CanTeen/GetConsumecode";
    //    消费码验证
    String checkConsumeCodeUrl = "https://api.bakeshop.example/api/v1/HappyLand/CanTeen/CheckConsumecode";
    //    消费记录
    String getConsumptionRecordsUrl = "https://api.bakeshop.example/api/v1/HappyLand/CanTeen/GetRecordsOfconsumption";
    //    余额退还
    String refundBalanceUrl = "https://api.bakeshop.example/api/v1/HappyLand/CanTeen/RefundBalance";
    //    360宝卡 end
    //管理员登录
    String adminLoginUrl = "https://api.bakeshop.example/Pad/v3/Account/CheckLoginByPwd";
    //管理员退出登录
    String adminLogoutUrl = "https://api.bakeshop.example/Pad/v3/Account/LoginOut";
    //cube 获取店铺信息
    String getStoreUrl = "https://api.bakeshop.example/backapi/v3/HappyLand/GetStore";
    //cube 发送配送单
    String callDeliveryUrl = "https://api.bakeshop.example/backapi/v3/HappyLand/CallDelivery";

    //    cube 获取配送列表
    String getDeliveryListUrl = "https://api.bakeshop.example/backapi/v3/HappyLand/GetDeliveryList";
    //    cube 取消配送单
    String cancelDeliveryUrl = "https://api.bakeshop.example/backapi/v3/HappyLand/CancelDelivery";
    //    客户关系 start
    //    添加，编辑客户
    String saveCustomerUrl = "https://api.bakeshop.example/api/v1/HappyLand/Customer/SaveCustomer";
    //    获取客户详情
    String getCustomerDetailUrl = "https://api.bakeshop.example/api/v1/HappyLand/Customer/GetCustomerDetail";
    //    获取客户列表
    String getCustomerListUrl = "https://api.bakeshop.example/api/v1/HappyLand/Customer/GetCustomerList";
    //    删除客户
    String deleteCustomerUrl = "https://api.bakeshop.example/api/v1/HappyLand/Customer/DeleteCustomer";
    //    添加，编辑客户地址
    String saveCustomerAddressUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerAddress/SaveCustomerAddress";
    //    获取客户地址列表
    String getCustomerAddressListUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerAddress/GetCustomerAddressByCustomerId";
    //    获取地址详情
    String getCustomerAddressUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerAddress/GetCustomerAddressById";
    //    删除地址
    String deleteAddressUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerAddress/DeleteAddress";
    //    添加，编辑客户联系人
    String saveCustomerContactsUrl = "https://api.bakeshop.example/api/v1/HappyLand/Contacts/SaveCustomerContacts";
    //    获取客户联系人列表
    String getCustomerContactsUrl = "https://api.bakeshop.example/api/v1/HappyLand/Contacts/GetCustomerContacts";
    //    获取客户联系人详情
    String getCustomerContactUrl = "https://api.bakeshop.example/api/v1/HappyLand/Contacts/GetCustomerContactsById";
    //    删除客户联系人
    String deleteContactsUrl = "https://api.bakeshop.example/api/v1/HappyLand/Contacts/DeleteContacts";
    //    开启网络访问调试，true=开启，false=关闭
    boolean debugFlag = false;
    //    客户关系 end
    //    获取参与项目,根据客户ID
    String getCustomerProjectUrl = "https://api.bakeshop.example/api/v1/HappyLand/Project/GetCustomerProject";
    //    保存项目评估
    String saveProjectAssessUrl = "https://api.bakeshop.example/api/v1/HappyLand/Project/SaveProjectAssess";
    //    获取项目评估
    String getProjectAssessUrl = "https://api.bakeshop.example/api/v1/HappyLand/Project/GetProjectAssess";
    //    添加、编辑来访记录
    String saveCustomerVisitUrl = "https://api.bakeshop.example/api/v1/HappyLand/Visit/SaveCustomerVisit";
    //    获取来访记录列表
    String getCustomerVisitPageUrl = "https://api.bakeshop.example/api/v1/HappyLand/Visit/GetCustomerVisitByPage";
    //    获取来访记录详细
    String getCustomerVisitUrl = "https://api.bakeshop.example/api/v1/HappyLand/Visit/GetCustomerVisitById";
    //    删除来访记录
    String deleteVisitUrl = "https://api.bakeshop.example/api/v1/HappyLand/Visit/DeleteVisit";
    //    获取来访目的选项
    String getVisitPurposeOptionUrl = "https://api.bakeshop.example/api/v1/HappyLand/Visit/GetVisitPurposeOption";
    //新增和编辑
    String saveCustomerInvoiceUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerInvoice/SaveCustomerInvoice";
    //获取开票列表
    String getInvoiceListUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerInvoice/GetInvoiceList";
    //获取开票信息
    String getCustomerInvoiceUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerInvoice/GetCustomerInvoiceById";
    //删除开票信息
    String deleteInvoiceUrl = "https://api.bakeshop.example/api/v1/HappyLand/CustomerInvoice/DeleteInvoice";
    //用户协议
    String serviceAgreementUrl = "https://api.bakeshop.example/happyland_service_agreement.html";
    //隐私政策
    String privacyAgreementUrl = "https://api.bakeshop.example/universal_privacy_agreement.html";
    //信息服务平台
    String imageTextUrl = "https://api.bakeshop.example/imageText.html";
    /**
     * productTextUrl has no comment of its own; it is a complete literal on the same host as
     * imageTextUrl and does not use apiRootUrl.
     */
    String productTextUrl = "https://api.bakeshop.example/productText.html";
    //自助预订
    String selfBookingUrl = "https://wx.bakeshop.example/bookingApp/index.html#/";
    //    图片域名
    String imageHostUrl = "https://img.bakeshop.example";
    //Json声明域名
    String baseUrl = "https://api.bakeshop.example/";
    //服务器主机地址
    String apiRootUrl = "https://api.bakeshop.example/";
    /*
    设置请求头
    获取Token请求地址
     */
    String getOpenTokenUrl = apiRootUrl + "api/Open/GetOpenToken";
    /*
    系统设置
    获取App版本 | 获取App更新信息
     */
    String getAppVersionUrl = apiRootUrl + "api/SystemVersion/GetAppVersion";
    /*
    系统设置
    获取App对时
     */
    String getServerTimeTicksUrl = apiRootUrl + "api/SystemVersion/GetSytemDateTimeTicks";

    /*
    用户登录
    获取登录短信
     */
    String getSmsCodeUrl = apiRootUrl + "api/v2/Login/GetSmsCode";
    /*
    用户登录
    员工登录
     */
    String loginUrl = apiRootUrl + "api/v1/Staff/Login";
    /*
    员工操作
    验证码
     */
    String getVerifyCodeUrl = apiRootUrl + "api/v1/Staff/GetYzm";
    /*
     修改密码
     */
    String modifyPasswordUrl = apiRootUrl + "api/v1/Staff/ModifyPassword";
    /*
    忘记密码
     */
    String resetPasswordUrl = apiRootUrl + "api/v1/Staff/ResetPassword";
    /*
    忘记密码 验证短信验证码
     */
    String resetPasswordNextUrl = apiRootUrl + "api/v1/Staff/ResetPasswordNext";
    /*
    退出登录
     */
    String logoutUrl = apiRootUrl + "api/v1/Staff/Logout";
    /*
    绑定员工卡
     */
    String bindStaffCardUrl = apiRootUrl + "api/v1/Staff/BindStaffCard";
    /*
    注册
     */
    String registerNextUrl = apiRootUrl + "api/v1/Staff/RegisterNext";
    /**
     * registerEndUrl has no comment of its own and follows registerNextUrl under the same path
     * prefix. Because apiRootUrl ends with a slash, each appended path starts without one, as with
     * api/v1/Staff/RegisterEnd here. A root without the trailing slash would join host and path
     * with no separator.
     */
    String registerEndUrl = apiRootUrl + "api/v1/Staff/RegisterEnd";
    /*
    解锁
     */
    String unlockUrl = apiRootUrl + "api/v1/Staff/Unlock";
    /*
    获取我的信息
     */
    String myInfoUrl = apiRootUrl + "api/v1/Staff/MyInfo";
	 /*
    获取展厅列表
     */
    String getBoothListUrl = apiRootUrl + "api/v3/Booth/GetList";
    /*
    获取新闻资讯 详情
     */
    String getNewsDetailUrl = apiRootUrl + "api/v3/News/GetDetail";
    /*
    员工操作
    员工扫码取料
     */
    String getStaffConsumeCodeUrl = apiRootUrl + "api/v1/Staff/Getconsumecode";
    /*
    验证消费码
     */
    String checkStaffConsumeCodeUrl = apiRootUrl + "api/v1/Staff/Checkconsumecode";
    /*
    获取、同步员工工牌
     */
    String getStaffCardUrl = apiRootUrl + "api/v1/Staff/GetMyCard";
    /*
    获取删除IC卡记录信息
     */
    String getIcRecordUrl = apiRootUrl + "api/v1/Staff/GetICRecord";
    /*
    获取票证
     */
    String getTicketUrl = apiRootUrl + "api/v1/Staff/GetTicticket";
}
