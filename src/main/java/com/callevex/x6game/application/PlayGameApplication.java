/*
 * Sets up app-wide services when the process starts and keeps the Application as a static context.
 * A static block registers classic header and footer factories with SmartRefreshLayout before any
 * instance exists, and onCreate then installs the Weibo SDK, configures downloads and starts Umeng
 * and Bugly crash reporting.
 */
package com.callevex.x6game.application;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.config.Config;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

public class PlayGameApplication extends Application {

    /**
     * Set in onCreate; getContext returns null before that point, so callers must not run earlier.
     */
    private static Context mContext;

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
        // Called for each SmartRefreshLayout that has no header of its own; returns a new
        // ClassicsHeader every time.
        @NonNull
                @Override
                public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                    //指定为经典Header
                    return new ClassicsHeader(context);
                }
            });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
        // Called for each SmartRefreshLayout that has no footer of its own; returns a new
        // ClassicsFooter every time.
        @NonNull
                @Override
                public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                    //指定为经典Footer
                    return new ClassicsFooter(context);
                }
            });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化SDK
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"));
        // From here on getContext returns this Application.
        mContext = this;
        initDownLoad();
        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Builds the download configuration and passes it with the application context to
     * DownloadService.getDownloadManager; the returned manager is not kept here.
     */
    private void initDownLoad() {
        Config config = new Config();
        config.setDownloadThread(5);//下载任务线程池大小
        config.setEachDownloadThread(2);//每个下载任务的线程池大小
        config.setConnectTimeout(10000);//连接超时时间
        config.setReadTimeout(10000);//读取超时时间
        DownloadService.getDownloadManager(getApplicationContext(), config);
    }

    /**
     * Static access to the Application context for code that holds no Context of its own, such as
     * the toasts raised from the login and register views.
     */
    public static Context getContext() {
        return mContext;
    }

}
