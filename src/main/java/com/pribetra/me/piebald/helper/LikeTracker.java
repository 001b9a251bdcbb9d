package com.pribetra.me.piebald.helper;

import android.content.Context;

import com.pribetra.me.piebald.api.ApiClient;
import com.pribetra.me.piebald.util.AccountManager;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Sends likes and unlikes of photos as the signed-in user.
 */
public class LikeTracker {
    /**
     * Time of the last like tap that was let through, shared by every like button.
     */
    public static long lastLikeTime;

    /**
     * The callback, which may be null, gets the service's answer.
     */
    public static void like(Context context, String photoId, boolean like, final Action1<ResponseBody> callback) {
        String authorization = "Bearer " + AccountManager.getInstance().getAccessToken();
        ApiClient.Api api = ApiClient.getInstance().getApi();
        Observable<ResponseBody> request = like ? api.likePhoto(photoId, authorization) : api.unlikePhoto(photoId, authorization);
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody body) {
                if (callback != null) {
                    callback.call(body);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
