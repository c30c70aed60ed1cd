/*
 * Builds the app's HTTP stack on first use. Each service field is a Kotlin lazy whose provider
 * asks the matching Retrofit lazy, which in turn asks the shared OkHttpClient lazy, so touching
 * weatherApi first creates the client, then the weather Retrofit, then the service proxy. All
 * three Retrofit instances reuse that single client and its timeouts. Host URLs pass through
 * baseUrl only when each Retrofit is built, so the system property must be set before the first
 * access; once a lazy holds its value, later property changes are not seen.
 */
package app.api;

import com.elrenix.mobile.api.GeocodingApiService;
import com.elrenix.mobile.api.IpLocationService;
import com.elrenix.mobile.api.WeatherApiService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class NetworkServices {

    /**
     * Kotlin's lazy with no mode argument is synchronized, so concurrent first callers all receive
     * the same client instance.
     */
    public static final kotlin.Lazy<OkHttpClient> okHttpClient = kotlin.LazyKt.lazy(NetworkServices.OkHttpClientProvider.INSTANCE);

    public static final kotlin.Lazy<Retrofit> weatherRetrofit = kotlin.LazyKt.lazy(NetworkServices.WeatherRetrofitProvider.INSTANCE);

    public static final kotlin.Lazy<Retrofit> geocodingRetrofit = kotlin.LazyKt.lazy(NetworkServices.GeocodingRetrofitProvider.INSTANCE);

    public static final kotlin.Lazy<Retrofit> ipRetrofit = kotlin.LazyKt.lazy(NetworkServices.IpRetrofitProvider.INSTANCE);

    public static final kotlin.Lazy<WeatherApiService> weatherApi = kotlin.LazyKt.lazy(NetworkServices.WeatherApiProvider.INSTANCE);

    public static final kotlin.Lazy<GeocodingApiService> geocodingApi = kotlin.LazyKt.lazy(NetworkServices.GeocodingApiProvider.INSTANCE);

    public static final kotlin.Lazy<IpLocationService> ipLocationApi = kotlin.LazyKt.lazy(NetworkServices.IpLocationApiProvider.INSTANCE);

    /**
     * The one setting for the fixed weather, geocoding and IP-location hosts: when the system
     * property {@value #FIXED_HOSTS_BASE_URL} is set (for instance to a local stand-in), each host
     * is reached at {@code <value>/<host>/}; unset, the real hosts are used.
     */
    public static final String FIXED_HOSTS_BASE_URL = "showbox.fixedHostsBaseUrl";

    /**
     * Returns fixedUrl unchanged when the property is absent or blank. Otherwise it keeps only the
     * host of fixedUrl and places it under the trimmed property value, with that value's trailing
     * slashes stripped. For a value of "base//" and a fixed URL whose host is "h", the result is
     * "base/h/". The closing slash matters because Retrofit rejects a base URL whose path does not
     * end in one.
     */
    public static String baseUrl(String fixedUrl) {
        String override = System.getProperty(FIXED_HOSTS_BASE_URL);
        if (override == null || override.trim().isEmpty()) {
            return fixedUrl;
        }
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so this line can fail
        // only in the override branch; any path in fixedUrl is dropped.
        String host = okhttp3.HttpUrl.get(fixedUrl).host();
        return override.trim().replaceAll("/+$", "") + "/" + host + "/";
    }

    /**
     * Zero-argument function objects like this one are what each lazy field calls once to compute
     * its value; the single INSTANCE is the one passed to lazy.
     */
    public static final class OkHttpClientProvider extends Lambda implements Function0 {
        public static final NetworkServices.OkHttpClientProvider INSTANCE = new NetworkServices.OkHttpClientProvider(0);

        public OkHttpClientProvider(int arity) {
            super(arity);
        }

        @Override
        public final OkHttpClient invoke() {
            // Request logging is turned off.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                }
            });
            loggingInterceptor.level(HttpLoggingInterceptor.Level.NONE);
            // Connect, read and write each time out after 15 seconds, for every service built on
            // this client.
            return new OkHttpClient.Builder().addInterceptor(loggingInterceptor).connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
        }
    }

    public static final class WeatherRetrofitProvider extends Lambda implements Function0 {
        public static final NetworkServices.WeatherRetrofitProvider INSTANCE = new NetworkServices.WeatherRetrofitProvider(0);

        public WeatherRetrofitProvider(int arity) {
            super(arity);
        }

        @Override
        public final Retrofit invoke() {
            // The shared client is read lazily here, so building this Retrofit also creates the
            // client if nothing else has yet.
            return new Retrofit.Builder().baseUrl(baseUrl("https://api.open-meteo.com/")).client((OkHttpClient) NetworkServices.okHttpClient.getValue()).addConverterFactory(GsonConverterFactory.create()).build();
        }
    }

    public static final class GeocodingRetrofitProvider extends Lambda implements Function0 {
        public static final NetworkServices.GeocodingRetrofitProvider INSTANCE = new NetworkServices.GeocodingRetrofitProvider(0);

        public GeocodingRetrofitProvider(int arity) {
            super(arity);
        }

        @Override
        public final Retrofit invoke() {
            return new Retrofit.Builder().baseUrl(baseUrl("https://geocoding-api.open-meteo.com/")).client((OkHttpClient) NetworkServices.okHttpClient.getValue()).addConverterFactory(GsonConverterFactory.create()).build();
        }
    }

    public static final class IpRetrofitProvider extends Lambda implements Function0 {
        public static final NetworkServices.IpRetrofitProvider INSTANCE = new NetworkServices.IpRetrofitProvider(0);

        public IpRetrofitProvider(int arity) {
            super(arity);
        }

        @Override
        public final Retrofit invoke() {
            // Same build as the weather and geocoding Retrofit instances, differing only in the
            // base URL passed through baseUrl.
            return new Retrofit.Builder().baseUrl(baseUrl("https://ipwho.is/")).client((OkHttpClient) NetworkServices.okHttpClient.getValue()).addConverterFactory(GsonConverterFactory.create()).build();
        }
    }

    public static final class WeatherApiProvider extends Lambda implements Function0 {
        public static final NetworkServices.WeatherApiProvider INSTANCE = new NetworkServices.WeatherApiProvider(0);

        public WeatherApiProvider(int arity) {
            super(arity);
        }

        @Override
        public final WeatherApiService invoke() {
            Object value = NetworkServices.weatherRetrofit.getValue();
            // Retrofit.create makes a proxy implementing the interface; it is made once and then
            // held by the weatherApi lazy.
            return (WeatherApiService) ((Retrofit) value).create(WeatherApiService.class);
        }
    }

    public static final class GeocodingApiProvider extends Lambda implements Function0 {
        public static final NetworkServices.GeocodingApiProvider INSTANCE = new NetworkServices.GeocodingApiProvider(0);

        public GeocodingApiProvider(int arity) {
            super(arity);
        }

        @Override
        public final GeocodingApiService invoke() {
            Object value = NetworkServices.geocodingRetrofit.getValue();
            return (GeocodingApiService) ((Retrofit) value).create(GeocodingApiService.class);
        }
    }

    public static final class IpLocationApiProvider extends Lambda implements Function0 {
        public static final NetworkServices.IpLocationApiProvider INSTANCE = new NetworkServices.IpLocationApiProvider(0);

        public IpLocationApiProvider(int arity) {
            super(arity);
        }

        @Override
        public final IpLocationService invoke() {
            Object value = NetworkServices.ipRetrofit.getValue();
            return (IpLocationService) ((Retrofit) value).create(IpLocationService.class);
        }
    }
}
