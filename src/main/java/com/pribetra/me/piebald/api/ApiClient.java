/*
 * Shares one client whose Retrofit service is rebuilt only when the stored base address differs
 * from the one it was last built for. Callers fetch the service through getApi on each use instead
 * of keeping it, so an address written to the default preferences reaches the next request. The
 * searches page by number and pass a client id as query parameters. The like calls send the access
 * token in an Authorization header.
 */
package com.pribetra.me.piebald.api;

import android.preference.PreferenceManager;

import com.pribetra.me.piebald.App;
import com.pribetra.me.piebald.model.Collection;
import com.pribetra.me.piebald.model.Photo;
import com.pribetra.me.piebald.model.SearchResult;
import com.pribetra.me.piebald.model.User;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The photo service's client. Its address is the app's setting BASE_URL, in the default
 * preferences, and the public service when that is not set.
 */
public class ApiClient {
    /**
     * This is the preference key for the base address, not the address itself. SearchActivityTest
     * and TryApp write their server's address under it before the activity starts.
     */
    public static final String BASE_URL = "api_base_url";
    private static final String DEFAULT_BASE_URL = "https://api.unsplash.com/";
    private static ApiClient instance;
    private String baseUrl;
    private Api api;

    /**
     * Synchronized, so two first calls at the same time still create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * A changed setting takes effect at the next call.
     */
    public synchronized Api getApi() {
        // The setting is read again on every call, and the default address is used while nothing
        // is stored.
        String url = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString(BASE_URL, DEFAULT_BASE_URL);
        // baseUrl starts null, so the first call always builds. Later calls rebuild only when the
        // text changes, as when a test stores its mock server's address.
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /**
     * Each method returns a cold Observable from RxJava's call adapter, so no request is sent
     * until it is subscribed.
     */
    public interface Api {
        @GET("search/photos")
        Observable<SearchResult<Photo>> searchPhotos(@Query("query") String query, @Query("page") int page, @Query("client_id") String clientId);

        @GET("search/collections")
        Observable<SearchResult<Collection>> searchCollections(@Query("query") String query, @Query("page") int page, @Query("client_id") String clientId);

        @GET("search/users")
        Observable<SearchResult<User>> searchUsers(@Query("query") String query, @Query("page") int page, @Query("client_id") String clientId);

        @POST("photos/{id}/like")
        Observable<ResponseBody> likePhoto(@Path("id") String id, @Header("Authorization") String authorization);

        @DELETE("photos/{id}/like")
        Observable<ResponseBody> unlikePhoto(@Path("id") String id, @Header("Authorization") String authorization);
    }
}
