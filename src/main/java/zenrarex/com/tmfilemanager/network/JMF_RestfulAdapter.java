/*
 * Builds the Retrofit service for JMF_Interface on one shared OkHttp client. That client stores
 * cookies persistently, logs request lines and adds the login token header. getClient creates the
 * client lazily and then reuses it. The getInterface variants rebuild the Retrofit service on
 * every call and record their base URL in the static JMF_URL. getThumbnailUrl and getOriginalUrl
 * read JMF_URL, so they follow whichever getter ran last.
 */
package zenrarex.com.tmfilemanager.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.activity.LoginActivity;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class JMF_RestfulAdapter {

    /**
     * Holds the last service built; each getter overwrites it rather than returning a cached one.
     */
    private static JMF_Interface Interface;
    public static String JMF_SERVER = "https://api.service.example";
    public static String JMF_URL = "";
    public static String JMF_VERSION = "v08";
    public static String JMF_VERSION_10 = "v10";

    public static final int CONNECT_TIMEOUT = 30;
    public static final int WRITE_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;
    /**
     * Serves as the connect, write and read timeout alike, in seconds.
     */
    public static final int TIMEOUT = 30;

    private static OkHttpClient client;

    /**
     * synchronized so that two threads cannot both see null and build two clients. Every later
     * call returns the same instance.
     */
    public static synchronized OkHttpClient getClient(){

        if(client == null){
            client = makeOkHttpClient();
        }
        return client;
    }

    public synchronized static JMF_Interface getInterface() {

        // The trailing "/" lets relative paths append after the version segment, so "team"
        // resolves to JMF_SERVER/v08/team.
        JMF_URL = JMF_SERVER+ "/" + JMF_VERSION +"/";
        client = getClient();

        Interface = new Retrofit.Builder()
                .baseUrl(JMF_URL)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(JMF_Interface.class);

        return Interface;
    }

    public synchronized static JMF_Interface getV10Interface() {

        // Builds the service the same way with the v10 prefix. It also overwrites JMF_URL, so the
        // URL helpers below switch to v10.
        JMF_URL = JMF_SERVER+ "/" + JMF_VERSION_10 +"/";
        client = getClient();

        Interface = new Retrofit.Builder()
                .baseUrl(JMF_URL)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(JMF_Interface.class);

        return Interface;
    }

    public synchronized static JMF_Interface getNewInterface() throws Exception {

        JMF_URL = JMF_SERVER+ "/" + JMF_VERSION +"/";
        // Always makes a fresh client and replaces the shared one, so getClient returns the new
        // client afterwards. Services built earlier keep the old client.
        client = makeOkHttpClient();

        Interface = new Retrofit.Builder()
                .baseUrl(JMF_URL)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(JMF_Interface.class);

        return Interface;
    }

    static synchronized OkHttpClient makeOkHttpClient() {

        // PersistentCookieStore is given the application instance, and ACCEPT_ALL keeps every
        // cookie the server sets.
        PersistentCookieStore store = new PersistentCookieStore(MyApplication.getInstance());
        CookieManager cookieManager = new CookieManager(store, CookiePolicy.ACCEPT_ALL);

        // Only request lines are logged, so tokens and cookies stay out of the log
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Runs before the timeouts and interceptors are set, so those settings are applied on top
        // of whatever it configures.
        configureClient(builder);

        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request before the Authorization header is added.
        return builder
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .addInterceptor(logging)
                .addInterceptor(new AddHeaderInterceptor())
                .build();
    }

    // Adds the current login token to every request
    private static final class AddHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder()
                    .addHeader("Authorization", LoginActivity.mLoginToken);
            return chain.proceed(builder.build());
        }
    }

    /**
     * Returns the builder it receives, so the caller's chain continues on the same object.
     */
    public static OkHttpClient.Builder configureClient(final OkHttpClient.Builder client) {

        // The platform's default certificate and hostname verification are kept
        return client;
    }

    /**
     * Appends the file id and a fixed 300 path segment, e.g. fileId "7" under a base ending in
     * /v08/ gives /v08/app/item/image/7/300.
     */
    public static String getThumbnailUrl(String fileId) {

        return JMF_URL + "app/item/image/" + fileId + "/300";
    }

    public static String getOriginalUrl(String fileId) {

        return JMF_URL + "app/item/download/" + fileId;
    }
}
