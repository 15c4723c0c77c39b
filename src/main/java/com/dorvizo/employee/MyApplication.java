/*
 * Runs start-up once per process in a fixed order. The instance comes first, then the HTTP setup
 * and its interceptor, crash reporting, the default refresh header and footer, and last the
 * inactivity lock.
 */
package com.dorvizo.employee;

import android.app.Application;

import com.bugtags.library.Bugtags;
import com.dorvizo.employee.service.AccountService;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import unnamed.AuthInterceptor;

/**
 * The application: keeps the instance for getInstance() callers and does the start-up the code
 * needs: the HTTP library with AuthInterceptor, the crash reporter, and the inactivity lock.
 */
public class MyApplication extends Application {

    /**
     * Null until the system calls onCreate, so getInstance() called before that returns null.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other start-up steps, so any code they run that calls getInstance()
        // gets this object rather than null.
        instance = this;
        // Every request object asks the HTTP library for its context, so it is set up first.
        com.zhouyou.http.b.init(this);
        // Nothing else adds the interceptor that puts the Authorization and u-token headers on.
        com.zhouyou.http.b.getInstance().addInterceptor(new AuthInterceptor());
        Bugtags.start(this);
        // Pull-to-refresh lists without a header or footer in their layout get these.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
        // The inactivity lock (AppConfig.screenLockServiceName names it).
        AccountService.start(this);
    }
}
