package com.callevex.playgame.rxjavaretrofit.http;

import android.content.Context;

import com.callevex.playgame.R;
import com.callevex.playgame.rxjavaretrofit.manager.HttpCookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Talks to the backend named by the string resource base_url. Requests run on an IO thread and
 * their replies arrive on the main thread. Cookies (the PHPSESSID session) are kept by
 * HttpCookieManager, so every instance shares them.
 */
public class HttpRequestClient {

    /** Shares the connection pool and threads between instances. */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    private final Context mContext;
    private final Retrofit retrofit;
    private BaseApiService apiService;

    private HttpRequestClient(Context context, String url, final Map<String, String> headers) {
        mContext = context.getApplicationContext();
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder()
                .cookieJar(new HttpCookieManager(mContext));
        if (headers != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        if (header.getValue() != null) {
                            request.header(header.getKey(), header.getValue());
                        }
                    }
                    return chain.proceed(request.build());
                }
            });
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(url != null ? url : mContext.getString(R.string.base_url))
                .client(builder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static HttpRequestClient getInstance(Context context) {
        return new HttpRequestClient(context, null, null);
    }

    /**
     * url: another base URL, or null for base_url. headers are sent with this instance's requests
     * only; a header without a value is left out.
     */
    public static HttpRequestClient getInstance(Context context, String url, Map<String, String> headers) {
        return new HttpRequestClient(context, url, headers);
    }

    public HttpRequestClient createBaseApi() {
        apiService = retrofit.create(BaseApiService.class);
        return this;
    }

    /**
     * A form POST. A null map sends an empty form; a null value is sent as an empty field.
     */
    public void post(String url, Map<String, String> parameters, BaseSubscriber<ResponseBody> subscriber) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                fields.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        schedule(apiService.post(url, fields)).subscribe(subscriber);
    }

    /**
     * A multipart POST; each key is a part's name.
     */
    public void upload(String url, Map<String, RequestBody> parts, BaseSubscriber<ResponseBody> subscriber) {
        schedule(apiService.upload(url, parts)).subscribe(subscriber);
    }

    /**
     * Saves the reply body to a new file in the app's cache folder, named by the time and the
     * path's last segment, so that each download gets its own file.
     */
    public void download(String url, final DownCallBack callBack) {
        callBack.onStart();
        apiService.download(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, File>() {
                    @Override
                    public File call(ResponseBody body) {
                        File file = new File(mContext.getCacheDir(),
                                System.currentTimeMillis() + "_" + url.substring(url.lastIndexOf('/') + 1));
                        try {
                            writeToFile(body, file, callBack);
                        } catch (IOException e) {
                            throw Exceptions.propagate(e);
                        }
                        return file;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onError(e);
                    }

                    @Override
                    public void onNext(File file) {
                        callBack.onSucess(file.getAbsolutePath(), file.getName(), file.length());
                    }
                });
    }

    private static void writeToFile(ResponseBody body, File file, DownCallBack callBack) throws IOException {
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            long written = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                written += len;
                callBack.onProgress(written);
            }
            out.flush();
        } finally {
            out.close();
            body.close();
        }
    }

    private static Observable<ResponseBody> schedule(Observable<ResponseBody> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
