/*
 * Declares three Retrofit calls, each an RxJava Observable of the raw body: a form POST, a
 * multipart upload and a GET download.
 */
package com.callevex.playgame.rxjavaretrofit.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The backend's calls; url is a path relative to the base URL.
 */
public interface BaseApiService {

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> fields);

    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @PartMap Map<String, RequestBody> parts);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
