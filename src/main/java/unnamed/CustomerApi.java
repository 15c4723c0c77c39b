/*
 * Sends every customer-relations request through HttpHelper.request with the caller's params and
 * callback unchanged, and returns the Disposable so the request can be cancelled; per the class
 * note it is null when there is no user token, so check it before disposing. All calls pass true
 * as the fourth argument. The fifth, the loading flag, is false for lists and true for single
 * records, saves and deletes, so pages load quietly while lookups and edits show a loading
 * indicator.
 */
package unnamed;

import android.content.Context;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer relations (work table): customers, their contacts, delivery addresses, invoice titles,
 * visits and project assessments. Lazy singleton like StaffApi; every call needs a user token, so
 * without one the login dialog shows and null is returned. Paged calls take pageIndex (from 1) and
 * pageSize in params.
 */
public class CustomerApi {
    /**
     * Created on the first getInstance call; volatile keeps the double-checked locking correct.
     */
    private static volatile CustomerApi instance;

    private CustomerApi() {
    }

    public static CustomerApi getInstance() {
        if (instance == null) {
            synchronized (CustomerApi.class) {
                if (instance == null) {
                    instance = new CustomerApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取客户列表（分页，关键字）
     */
    public <T> Disposable getCustomerList(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // No loading indicator, so refreshes and page loads stay quiet; the keyword and paging
        // values go in params exactly as the caller built them.
        return HttpHelper.request(context, ApiUrls.getCustomerListUrl, params, true, false, callback);
    }

    /**
     * 获取客户详情（含其他联系人、送货地址、开票信息的数量）
     */
    public <T> Disposable getCustomerDetail(Context context, Map<String, Object> params, boolean showLoading, ApiCallback<T> callback) {
        // The only call here whose loading flag the caller chooses.
        return HttpHelper.request(context, ApiUrls.getCustomerDetailUrl, params, true, showLoading, callback);
    }

    /**
     * 添加、编辑客户
     */
    public <T> Disposable saveCustomer(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Saves show the loading indicator while the request runs.
        return HttpHelper.request(context, ApiUrls.saveCustomerUrl, params, true, true, callback);
    }

    /**
     * 获取客户其他联系人列表（分页）
     */
    public <T> Disposable getCustomerContacts(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Paged like the customer list, and likewise without loading.
        return HttpHelper.request(context, ApiUrls.getCustomerContactsUrl, params, true, false, callback);
    }

    /**
     * 获取客户联系人详情
     */
    public <T> Disposable getCustomerContactsById(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Single-record lookups show loading, as do all the saves and deletes below.
        return HttpHelper.request(context, ApiUrls.getCustomerContactUrl, params, true, true, callback);
    }

    /**
     * 添加、编辑客户联系人
     */
    public <T> Disposable saveCustomerContacts(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.saveCustomerContactsUrl, params, true, true, callback);
    }

    /**
     * 删除客户联系人
     */
    public <T> Disposable deleteContacts(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Deletes send whatever params the caller built; nothing is added here.
        return HttpHelper.request(context, ApiUrls.deleteContactsUrl, params, true, true, callback);
    }

    /**
     * 获取客户送货地址列表（分页）
     */
    public <T> Disposable getCustomerAddressByCustomerId(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Address pages load quietly, like the contact pages.
        return HttpHelper.request(context, ApiUrls.getCustomerAddressListUrl, params, true, false, callback);
    }

    /**
     * 获取送货地址详情
     */
    public <T> Disposable getCustomerAddressById(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.getCustomerAddressUrl, params, true, true, callback);
    }

    /**
     * 添加、编辑客户送货地址
     */
    public <T> Disposable saveCustomerAddress(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Address saves pass the same two true flags as every other write.
        return HttpHelper.request(context, ApiUrls.saveCustomerAddressUrl, params, true, true, callback);
    }

    /**
     * 删除送货地址
     */
    public <T> Disposable deleteCustomerAddress(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.deleteAddressUrl, params, true, true, callback);
    }

    /**
     * 获取开票信息列表（分页）
     */
    public <T> Disposable getInvoiceList(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Invoice-title pages load quietly.
        return HttpHelper.request(context, ApiUrls.getInvoiceListUrl, params, true, false, callback);
    }

    /**
     * 获取开票信息详情
     */
    public <T> Disposable getCustomerInvoiceById(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Invoice detail shows loading, like the other single-record lookups.
        return HttpHelper.request(context, ApiUrls.getCustomerInvoiceUrl, params, true, true, callback);
    }

    /**
     * 新增、编辑开票信息
     */
    public <T> Disposable saveCustomerInvoice(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.saveCustomerInvoiceUrl, params, true, true, callback);
    }

    /**
     * 删除开票信息
     */
    public <T> Disposable deleteInvoice(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.deleteInvoiceUrl, params, true, true, callback);
    }

    /**
     * 获取客户参与的项目（不分页）
     */
    public <T> Disposable getCustomerProject(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Not paged, yet still fetched without loading, like the paged lists.
        return HttpHelper.request(context, ApiUrls.getCustomerProjectUrl, params, true, false, callback);
    }

    /**
     * 获取项目评估（分页）
     */
    public <T> Disposable getProjectAssess(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Assessment pages load quietly, while saving an assessment shows loading.
        return HttpHelper.request(context, ApiUrls.getProjectAssessUrl, params, true, false, callback);
    }

    /**
     * 保存项目评估
     */
    public <T> Disposable saveProjectAssess(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.saveProjectAssessUrl, params, true, true, callback);
    }

    /**
     * 获取拜访记录列表（分页）
     */
    public <T> Disposable getCustomerVisitByPage(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // Visit pages take the same paging params as the other lists.
        return HttpHelper.request(context, ApiUrls.getCustomerVisitPageUrl, params, true, false, callback);
    }

    /**
     * 获取拜访记录详情
     */
    public <T> Disposable getCustomerVisitById(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.getCustomerVisitUrl, params, true, true, callback);
    }

    /**
     * 添加、编辑拜访记录
     */
    public <T> Disposable saveCustomerVisit(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.saveCustomerVisitUrl, params, true, true, callback);
    }

    /**
     * 获取拜访目的选项
     */
    public <T> Disposable getVisitPurposeOption(Context context, ApiCallback<T> callback) {
        // The options take no parameters, so an empty map is sent; loading is shown.
        Map<String, Object> params = new HashMap<>();
        return HttpHelper.request(context, ApiUrls.getVisitPurposeOptionUrl, params, true, true, callback);
    }
}
