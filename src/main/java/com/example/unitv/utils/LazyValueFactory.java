/*
 * Kotlin no-argument function that builds one of several values on each invoke, chosen by the kind
 * code: OkHttp clients, a list of normalized keywords, a TmdbApi Retrofit service, or a flag
 * telling whether the media3 DASH media source class can be loaded. Each call builds a new object
 * and nothing is cached here, so reuse depends on how the caller holds the result.
 */
package com.example.unitv.utils;

import com.example.unitv.network.TmdbApi;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class LazyValueFactory implements Function0 {
    public final int kind;

    public LazyValueFactory(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 builds a client that routes every request through UserAgentInterceptor.
                return new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor()).build();
            case 1:
                Iterable collection = ParentalControl.adultKeywords;
                // Each keyword is normalized so matching compares like forms.
                ArrayList result = new ArrayList<>();
                Iterator iterator = collection.iterator();
                while (iterator.hasNext()) {
                    result.add(ParentalControl.normalizeText((String) iterator.next()));
                }
                return result;
            case 2:
                return RemoteTextManager.createClient();
            case 3:
                // Kind 3 uses a plain OkHttpClient, so TMDB calls run without the user-agent
                // interceptor of kind 0 and the short timeouts of the default kind.
                return (TmdbApi) new Retrofit.Builder().baseUrl("https://api.themoviedb.org/3/").client(new OkHttpClient.Builder().build()).addConverterFactory(GsonConverterFactory.create()).build().create(TmdbApi.class);
            case 4:
                Object dashClass;
                try {
                    dashClass = Class.forName("androidx.media3.exoplayer.dash.DashMediaSource");
                } catch (Throwable throwable) {
                    // A failed lookup yields the error, which turns the result into false.
                    dashClass = throwable;
                }
                return !(dashClass instanceof Throwable);
            default:
                TimeUnit unit = TimeUnit.SECONDS;
                // Default kind: 5-second connect, read and write timeouts with retry on connection
                // failure turned off, so a dead route fails after its timeout instead of being
                // retried.
                return new OkHttpClient.Builder().connectTimeout(5L, unit).readTimeout(5L, unit).writeTimeout(5L, unit).retryOnConnectionFailure(false).build();
        }
    }
}
