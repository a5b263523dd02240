/*
 * Builds one Retrofit client for the back end at Constants.ConfigValue.SERVER_URL and exposes its
 * endpoints through Api. Every call is a POST whose JSON reply Gson turns into a Resp of the
 * entity type. The call adapter factory wraps RxJava's, so a request runs on the io scheduler and
 * its results arrive on the Android main thread. Callers subscribe to the returned Observable, for
 * example with RxLifeActivity.RespSubscriber, and nothing is sent until they do.
 */
package com.melnovex.doctor.lib.base.server;

import com.melnovex.doctor.lib.base.Constants;
import com.melnovex.doctor.lib.base.bean.entity.AuditEntity;
import com.melnovex.doctor.lib.base.bean.entity.AuthenticateEntity;
import com.melnovex.doctor.lib.base.bean.entity.Department;
import com.melnovex.doctor.lib.base.bean.entity.DoctorInLogin;
import com.melnovex.doctor.lib.base.bean.entity.Hospital;
import com.melnovex.doctor.lib.base.bean.entity.ImageUpload;
import com.melnovex.doctor.lib.base.bean.entity.ProfTitle;
import com.melnovex.doctor.lib.base.bean.entity.RegisterEntity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Resp;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 后台接口: requests run on the io scheduler, results come back on the main thread.
 */
public class Server {
    /**
     * Built once on first use and shared by every caller.
     */
    private static Api sApi;

    /**
     * Synchronized so that two threads calling for the first time do not each build a client.
     */
    public static synchronized Api service() {
        if (sApi == null) {
            // Retrofit requires the base URL to end with "/" and appends relative paths such as
            // "login" to it, so a server.url given without the slash makes build throw.
            sApi = new Retrofit.Builder()
                    .baseUrl(Constants.ConfigValue.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(new MainThreadCallAdapterFactory())
                    .build()
                    .create(Api.class);
        }
        return sApi;
    }

    /**
     * RxJava 的 CallAdapter, observing on the main thread.
     */
    static class MainThreadCallAdapterFactory extends CallAdapter.Factory {
        /**
         * RxJava's own factory, created with the io scheduler, so each call subscribes on io.
         */
        final CallAdapter.Factory rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returns null for return types RxJava cannot adapt; a null here tells Retrofit to try
            // its next factory.
            final CallAdapter<Object, Observable<?>> adapter =
                    (CallAdapter<Object, Observable<?>>) rx.get(returnType, annotations, retrofit);
            // When RxJava declines, this factory declines too; otherwise the wrapper keeps
            // RxJava's response type and only adds observeOn.
            return adapter == null ? null : new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    // Passes the inner type through, so Gson parses Resp<T> and not the
                    // Observable.
                    return adapter.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // observeOn the main thread lets subscribers show dialogs and toasts from
                    // their callbacks.
                    return adapter.adapt(call).observeOn(AndroidSchedulers.mainThread());
                }
            };
        }
    }

    public interface Api {
        @FormUrlEncoded
        @POST("login")
        Observable<Resp<DoctorInLogin>> login(@Field("account") String account, @Field("password") String password);

        /**
         * 发送验证码 (made and checked by the server); type 1 注册, 2 找回密码
         */
        @FormUrlEncoded
        @POST("getMobile")
        Observable<Resp<Object>> getMobile(@Field("mobile") String mobile,
                                           @Field("type") String type, @Field("appType") String appType);

        @FormUrlEncoded
        @POST("register")
        Observable<Resp<RegisterEntity>> register(@Field("idCard") String idCard, @Field("name") String name,
                                                  @Field("mobile") String mobile, @Field("code") String code,
                                                  @Field("password") String password);

        /**
         * Sends both password and confirmPassword; this method does not compare them.
         */
        @FormUrlEncoded
        @POST("findPwd")
        Observable<Resp<Object>> findPwd(@Field("name") String name, @Field("password") String password,
                                         @Field("confirmPassword") String confirmPassword, @Field("mobile") String mobile,
                                         @Field("code") String code);

        /**
         * One page of hospitals per call; page and pageSize go into the form as text.
         */
        @FormUrlEncoded
        @POST("queryHospital")
        Observable<Resp<List<Hospital>>> queryHospital(@Field("word") String word, @Field("page") int page,
                                                       @Field("pageSize") int pageSize);

        /**
         * Departments of one hospital, looked up by the hospital's id.
         */
        @FormUrlEncoded
        @POST("queryDeptList")
        Observable<Resp<List<Department>>> queryDeptList(@Field("hospitalId") String hospitalId);

        /**
         * Titles for a role id, returned as label and value pairs.
         */
        @FormUrlEncoded
        @POST("queryProfTitle")
        Observable<Resp<List<ProfTitle>>> queryProfTitle(@Field("roleId") int roleId);

        @FormUrlEncoded
        @POST("saveAuditInfo")
        Observable<Resp<Object>> saveAuditInfo(@Field("avatar") String avatar, @Field("doctorId") String doctorId,
                                               @Field("hospitalId") String hospitalId, @Field("deptName") String deptName,
                                               @Field("deptId") String deptId, @Field("type") String type,
                                               @Field("profTitle") String profTitle, @Field("shortIntro") String shortIntro);

        /**
         * Sends the same names as the AuditEntity fields other than type, with doctorId added.
         */
        @FormUrlEncoded
        @POST("doctorPermission")
        Observable<Resp<AuthenticateEntity>> doctorPermission(@Field("doctorId") String doctorId, @Field("idCard") String idCard,
                                                              @Field("basicdocrType") String basicdocrType,
                                                              @Field("qualtCertNo") String qualtCertNo,
                                                              @Field("qualtCertUrl1") String qualtCertUrl1,
                                                              @Field("qualtCertUrl2") String qualtCertUrl2,
                                                              @Field("titleCertNo") String titleCertNo,
                                                              @Field("titleCertUrl1") String titleCertUrl1,
                                                              @Field("titleCertUrl2") String titleCertUrl2);

        @FormUrlEncoded
        @POST("queryPermission")
        Observable<Resp<List<AuditEntity>>> queryPermission(@Field("doctorId") String doctorId);

        /**
         * Multipart, not form encoded; the Part from Utils.createFilePart carries its own field
         * name "file".
         */
        @Multipart
        @POST("uploadImage")
        Observable<Resp<ImageUpload>> uploadImage(@Part MultipartBody.Part file);

        @FormUrlEncoded
        @POST("modifyPersonalInfo")
        Observable<Resp<Object>> modifyPersonalInfo(@Field("doctorId") String doctorId, @Field("doctorDetail") String doctorDetail,
                                                    @Field("doctorName") String doctorName, @Field("sex") String sex,
                                                    @Field("hospitalId") String hospitalId, @Field("deptId") String deptId,
                                                    @Field("profTitle") String profTitle, @Field("avatar") String avatar);
    }
}
