/*
 * Checks how AccountApi's store call splits the server envelope into callbacks: the success result
 * gives the data, any other result number gives code and remark, and a failed connection gives an
 * error as well. setUp logs in the store and builds a bare activity to use as the context. The
 * failure test moves the server address property, so tearDown puts back the value saved in setUp.
 * getStore collects whatever the callbacks deliver into a Result that the test polls.
 */
package com.dorvizo.employee;

import android.app.Activity;

import com.dorvizo.employee.main.modle.bean.errand.StoreBean;
import com.dorvizo.employee.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import unnamed.AccountApi;
import unnamed.SimpleCodeMessageCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The {resultNo, resultRemark, data} envelope of the store calls (ApiRequestHelper): "00000000"
 * gives the data, another resultNo gives code and remark, a failed connection gives an error too.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrandEnvelopeTest {
    private final ErrandSteps steps = new ErrandSteps();
    private Activity activity;
    private String serverUrl;

    @Before
    public void setUp() {
        ApiServer.start().reset();
        // Saved so that tearDown can restore the address after the failed-connection test replaces
        // it.
        serverUrl = System.getProperty(ApiServer.PROPERTY);
        steps.storeLogin(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so the next test is not left pointing at an unreachable
        // server.
        System.setProperty(ApiServer.PROPERTY, serverUrl);
        steps.closeAll();
    }

    @Test
    public void successGivesTheData() {
        Result<StoreBean> result = getStore();
        TestSupport.waitFor(() -> result.data.get() != null);
        StoreBean store = result.data.get();
        assertEquals("徐汇店", store.getSubStoreName());
        assertEquals("上海市", store.getCityName());
        // Compared with a small delta because a latitude is a floating-point value.
        assertEquals(31.188, store.getLatitude(), 1e-9);
        assertEquals(0, store.getDadaStatus());
        assertEquals(1, store.getMeiTuanStatus());
        // A successful answer never reaches onError, so the code stays null.
        assertNull(result.code.get());
    }

    @Test
    public void anotherResultNoGivesCodeAndRemark() {
        // Replacing the stored store token makes the server answer with a result number other than
        // success.
        PrefsUtils.getInstance(activity).setLoginToken("expired-token");
        Result<StoreBean> result = getStore();
        TestSupport.waitFor(() -> result.code.get() != null);
        assertEquals("10000003", result.code.get());
        assertEquals("门店账号未登录或登录已失效", result.message.get());
        assertNull(result.data.get());
    }

    @Test
    public void aFailedConnectionGivesAnError() {
        // The property now names a local address that the test expects to refuse the connection.
        System.setProperty(ApiServer.PROPERTY, "http://127.0.0.1:9");
        Result<StoreBean> result = getStore();
        TestSupport.waitFor(() -> result.code.get() != null);
        // Only a non-empty message is required, because its wording depends on the connection
        // error.
        assertTrue(result.message.get() != null && !result.message.get().isEmpty());
        assertNull(result.data.get());
    }

    private Result<StoreBean> getStore() {
        Result<StoreBean> result = new Result<>();
        AccountApi.getInstance().getStore(activity, new HashMap<>(), false, new SimpleCodeMessageCallback<StoreBean>() {
            @Override
            public void onError(String code, String msg) {
                // The message is set before the code because the tests wait on the code and then
                // read the message, so the message is already there when the code shows up.
                result.message.set(msg);
                result.code.set(code);
            }

            @Override
            public void onSuccess(StoreBean data) {
                result.data.set(data);
            }
        });
        return result;
    }

    /**
     * The fields are atomic references because the callbacks may run on another thread while the
     * test polls them.
     */
    private static final class Result<T> {
        final AtomicReference<T> data = new AtomicReference<>();
        final AtomicReference<String> code = new AtomicReference<>();
        final AtomicReference<String> message = new AtomicReference<>();
    }
}
