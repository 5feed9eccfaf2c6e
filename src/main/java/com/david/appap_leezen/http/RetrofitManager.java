/*
 * Builds ApiServices implementations for a base URL chosen by the caller, with getApiServices
 * calling buildRetrofit, which calls getClient, which calls getLogInterceptor. Nothing is cached:
 * each getApiServices call creates a new Retrofit, OkHttpClient and logger. As a result, services
 * built by separate calls share no connection pool or log buffer.
 */
package com.david.appap_leezen.http;

import android.util.Log;

import com.david.appap_leezen.entity.global.GlobalValue;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static RetrofitManager instance;

    private final int connectTimeout = 15;
    private final int readTimeout = 15;

    public ApiServices getApiServices(String uri) {

        return buildRetrofit(uri).create(ApiServices.class);
    }

    private Retrofit buildRetrofit(String baseURL) {

        // Retrofit's builder throws IllegalArgumentException unless baseURL ends with a slash.
        return new Retrofit.Builder()
                .client(getClient())
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private OkHttpClient getClient() {

        // Both timeouts are 15 seconds. retryOnConnectionFailure lets OkHttp retry certain
        // connection failures without telling the caller.
        return new OkHttpClient.Builder()
                .addInterceptor(getLogInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .build();
    }


    private HttpLoggingInterceptor getLogInterceptor() {

        // BODY level logs request and response lines, headers and full bodies, including the
        // Authorization header value.
        return new HttpLoggingInterceptor(logger()).setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    private HttpLoggingInterceptor.Logger logger() {
        return new HttpLoggingInterceptor.Logger() {
            private StringBuilder builder = new StringBuilder();
            @Override
            public void log(String message) {
                // Output goes to the system log only in debug mode, but the line below appends
                // every message to the buffer either way.
                if (GlobalValue.isDebug) {
                    Log.wtf("@@@", message);
                }
                builder.append(message).append("@");
            }

            public final StringBuilder getBuilder() {
                return builder;
            }

            public final void setBuilder(StringBuilder builder) {
                this.builder = builder;
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards. The
     * manager keeps no per-URL state, so one instance serves every base URL.
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }

        return instance;
    }
}
