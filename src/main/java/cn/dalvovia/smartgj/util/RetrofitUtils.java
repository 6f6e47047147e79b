package cn.dalvovia.smartgj.util;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of NetWorks. The Retrofit is built on first use from Logger.API_SERVER, with Gson bodies,
 * RxJava Observables and the session-keeping client of OkHttp3Utils.
 */
public class RetrofitUtils {

    private static Retrofit mRetrofit;

    public static synchronized Retrofit getRetrofit() {
        if (mRetrofit == null) {
            // API_SERVER has no trailing slash (NetWorks appends "/workOrder/..." to it); the
            // relative paths of the service need one.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(Logger.API_SERVER + "/")
                    .client(OkHttp3Utils.getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
}
