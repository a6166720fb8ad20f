/*
 * Sends POST requests to a configured social server and turns each JSON reply into a typed result
 * for a ResultCallback. The constructor reads the host and secret once. Each public method except
 * getServerTimestamp appends its own path to the host, builds a RequestEntity from the secret and
 * a parameter Bundle through the inherited getRequestEntity, and posts it through DoRequestUtil.
 * Each reply first goes through the inherited paraseResultAndCallback. onSuccess follows, always
 * with code 1, only when that helper returns true and any data the method needs is present.
 * Network-layer failures reach onError with code 10001 and the message text, and methods that add
 * fields copy the caller's Bundle before changing it.
 */
package com.lanrato.riversdk.core.facebook.social.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both fields declared here are written only in the constructor, so one instance can serve any
 * number of calls, and each call's outcome arrives later through its own callback.
 */
public class SocialWebRequestUtil extends WebRequestUtil {
    public static final String TAG = "SocialWebRequestUtil";

    /**
     * Base address that each endpoint path is joined to by plain string concatenation with no
     * separator added, so a host ending in '/' plus 'social/like' gives '.../social/like'; any
     * needed slash must already be at the end of this value.
     */
    private String mFBSocialAppHost;

    /**
     * Secret handed to getRequestEntity, or to requestServerTimestamp, for every request made
     * here; nothing else in this class reads it.
     */
    private String mSecretKey;


    /**
     * Bundle.getString returns null for a key that is absent, in which case the matching field
     * stays null.
     */
    public SocialWebRequestUtil(Bundle requestBundle) {
        this.mFBSocialAppHost = requestBundle.getString("FBSOCIAL_APP_HOST");
        this.mSecretKey = requestBundle.getString("SECRETKEY");
    }

    /**
     * Only builds the time endpoint URL; the request, parsing and callback for this call are done
     * by the inherited requestServerTimestamp.
     */
    public void getServerTimestamp(Activity activity, Bundle paramsBundle, final ResultCallback<Long> callback) {
        String url = mFBSocialAppHost + "common/time";
        requestServerTimestamp(activity, url, mSecretKey, paramsBundle, callback);
    }

    /**
     * Posts to social/basic and, when the reply is accepted and carries a 'data' object, wraps
     * that object in a SocialInfo for the callback.
     */
    public void requestServerSocialInitial(Activity activity, Bundle paramsBundle, final ResultCallback<SocialInfo> callback) {
        String url = mFBSocialAppHost + "social/basic";
        RequestEntity requestEntity = getRequestEntity(mSecretKey, paramsBundle);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerSocialInitial callbackSuccess result=" + (response == null ? "null" : response.toString()));
                // The helper's boolean gates delivery: when it returns false, this method makes no
                // further callback itself, so any error report for a rejected reply comes from the
                // helper.
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                // Both conditions must hold; an accepted reply with no 'data' object also ends
                // with no onSuccess from this method.
                if (isSuccess && data != null) {
                    SocialInfo socialInfo = new SocialInfo(data);
                    callback.onSuccess(1, socialInfo);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerSocialInitial callbackError msg=" + msg);
                // 10001 is the code every method here uses for failures reported by the network
                // layer, as opposed to a reply the server sent.
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Fetches share content per channel and always returns a two-element array in a fixed order.
     */
    public void requestServerShareContent(Activity activity, Bundle paramsBundle, final ResultCallback<ShareContent[]> callback) {
        String url = mFBSocialAppHost + "social/share_content";
        RequestEntity requestEntity = getRequestEntity(mSecretKey, paramsBundle);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerShareContent callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);

                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    // Index 0 holds the 'FACEBOOK' entry and index 1 the 'LINE' entry;
                    // optJSONObject gives null for a missing key, and that null is passed to the
                    // ShareContent constructor as it is.
                    ShareContent fbContent = new ShareContent(data.optJSONObject("FACEBOOK"));
                    ShareContent lineContent = new ShareContent(data.optJSONObject("LINE"));
                    ShareContent[] result = {fbContent, lineContent};
                    callback.onSuccess(1, result);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerShareContent callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Returns the 'data' object of the like endpoint as it stands, without parsing it into a
     * model.
     */
    public void requestServerLiked(Activity activity, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        String url = mFBSocialAppHost + "social/like";
        RequestEntity requestEntity = getRequestEntity(mSecretKey, paramsBundle);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerLiked callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerLiked callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Reports an invite. friendsId is sent exactly as given under 'invitees', so any list format
     * it needs is up to the caller.
     */
    public void requestServerInvited(Activity activity, String requestId, String friendsId, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        Bundle bundle = new Bundle();
        // Bundle.putAll copies the mappings into the new Bundle, so the puts below leave the
        // caller's paramsBundle untouched; requestId and invitees replace any same-named keys
        // copied from it.
        bundle.putAll(paramsBundle);
        bundle.putString("requestId", requestId);
        bundle.putString("invitees", friendsId);
        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/invite";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerInvited callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                // Success here does not need a 'data' object, and onSuccess carries a null result,
                // so callers must not read the value.
                if (isSuccess) {
                    callback.onSuccess(1, null);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerInvited callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Only the request is built here; reading the reply is left to handleRewardListCallback.
     */
    public void requestServerRewardList(Activity activity, Bundle paramsBundle, final ResultCallback<List<RewardItem>> callback){
        String url = mFBSocialAppHost + "social/reward_list";
        RequestEntity requestEntity = getRequestEntity(mSecretKey, paramsBundle);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerRewardList callbackSuccess result=" + (response == null ? "null" : response.toString()));
                // Passes the reply and the callback on unchanged; every acceptance check happens
                // in the helper.
                handleRewardListCallback(response,callback);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerRewardList callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }
    /**
     * Turns 'data.reward_list' into RewardItem objects in server order. A missing array still
     * gives an empty list on success, so data {} leads to onSuccess(1, []). An element that is not
     * an object reaches RewardItem as null from optJSONObject.
     */
    private void handleRewardListCallback(JSONObject response, ResultCallback<List<RewardItem>> callback) {
        boolean isSuccess = paraseResultAndCallback(response, callback);
        JSONObject data = response.optJSONObject("data");
        if (isSuccess && data != null) {
            List<RewardItem> rewardItemList = new ArrayList<>();
            JSONArray rewardList = data.optJSONArray("reward_list");
            if (rewardList != null) {
                for (int i = 0; i < rewardList.length(); i++) {
                    RewardItem item = new RewardItem(rewardList.optJSONObject(i));
                    rewardItemList.add(item);
                }
            }
            callback.onSuccess(1, rewardItemList);
        }
    }

    /**
     * Claims a reward. A rewardId equal to "0" is left out of the request entirely, and any other
     * value, null included, is sent under 'rewardId'. rewardType is always set from shareType.
     */
    public void requestServerGetReward(Activity activity, String rewardId, String shareType, Bundle paramsBundle, final ResultCallback<String> callback) {
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        if (!"0".equals(rewardId)) {
            bundle.putString("rewardId", rewardId);
        }
        bundle.putString("rewardType", shareType);
        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/reward";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerGetReward callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    // optString returns an empty string when 'rewardType' is absent, so an
                    // accepted reply can still deliver an empty type.
                    String type = data.optString("rewardType");
                    callback.onSuccess(1, type);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerGetReward callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Builds and posts the request here, then leaves reading the reply to
     * handlerRewardRecordCallback.
     */
    public void requestServerRewardRecord(Activity activity, Bundle paramsBundle, final ResultCallback<List<RewardRecordItem>> callback) {
        String url = mFBSocialAppHost + "social/reward_record";
        RequestEntity requestEntity = getRequestEntity(mSecretKey, paramsBundle);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerRewardRecord callbackSuccess result=" + (response == null ? "null" : response.toString()));
                handlerRewardRecordCallback(response, callback);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerRewardRecord callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Works the same way as handleRewardListCallback but reads 'record_list' and builds
     * RewardRecordItem objects. An absent array gives an empty list, and the list keeps server
     * order.
     */
    private void handlerRewardRecordCallback(JSONObject response, ResultCallback<List<RewardRecordItem>> callback) {
        boolean isSuccess = paraseResultAndCallback(response, callback);
        JSONObject data = response.optJSONObject("data");
        if (isSuccess && data != null) {
            List<RewardRecordItem> rewardRecordItemList = new ArrayList<>();
            JSONArray rewardRecordList = data.optJSONArray("record_list");
            if (rewardRecordList != null) {
                for (int i = 0; i < rewardRecordList.length(); i++) {
                    RewardRecordItem item = new RewardRecordItem(rewardRecordList.optJSONObject(i));
                    rewardRecordItemList.add(item);
                }
            }
            callback.onSuccess(1, rewardRecordItemList);
        }
    }

    /**
     * Reports a share. postId is added only when StringVerifyUtil.isNotEmpty accepts it, while
     * shareType is always sent. The 'shareType' string from the reply is what the callback
     * receives.
     */
    public void requestServerShared(Activity activity, String postId, String shareType, Bundle paramsBundle, final ResultCallback<String> callback) {
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        if (StringVerifyUtil.isNotEmpty(postId))
            bundle.putString("postId", postId);
        bundle.putString("shareType", shareType);
        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/share";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerShared callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    // As with rewardType above, a reply missing 'shareType' yields an empty string
                    // rather than no callback.
                    String type = data.optString("shareType");
                    callback.onSuccess(1, type);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerShared callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Sends the Facebook ids of friendList as one comma-joined string under 'friendList' and
     * returns the 'data' reply without parsing it.
     */
    public void requestFriendsStatus(Activity activity, List<Friend> friendList, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        // The size check protects setLength: for an empty list the builder is empty, and length()
        // - 1 would be -1, which throws. With the check, an empty list sends an empty string.
        if (friendList.size() > 0) {
            for (int i = 0; i < friendList.size(); i++) {
                Friend friend = friendList.get(i);
                sb.append(friend.getFbId() + ",");
            }
            // Drops the trailing comma the loop leaves behind, so ids 11 and 22 build '11,22,' and
            // become '11,22'.
            sb.setLength(sb.length() - 1);
        }
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        bundle.putString("friendList", sb.toString());
        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/getfriendlist";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestFriendsStatus callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestFriendsStatus callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Fetches the initstatus 'data' object without parsing it; no keys are added to paramsBundle.
     */
    public void requestRedPointStatus(Activity activity, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        String url = mFBSocialAppHost + "social/initstatus";
        RequestEntity requestEntity = getRequestEntity(mSecretKey, paramsBundle);
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestRedPointStatus callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestRedPointStatus callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Claims gifts by token id. The ids are comma-joined into 'list' the same way as in
     * requestFriendsStatus, with an empty list sending an empty string.
     */
    public void requestServerReceiveGift(Activity activity, List<String> tokenIds, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        if (tokenIds.size() > 0) {
            for (int i = 0; i < tokenIds.size(); i++) {
                sb.append(tokenIds.get(i) + ",");
            }
            sb.setLength(sb.length() - 1);
        }
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        bundle.putString("list", sb.toString());
        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/receivegift";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerReceiveGift callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                // As in requestServerInvited, success needs no 'data' object and delivers a null
                // result.
                if (isSuccess) {
                    callback.onSuccess(1, null);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerReceiveGift callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Sends gifts to the given ids. It uses the same 'list' key and joining as
     * requestServerReceiveGift but posts to social/sendgift and, unlike it, needs a 'data' object
     * and returns that object.
     */
    public void requestServerPresentGift(Activity activity, List<String> fbids, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        if (fbids.size() > 0) {
            for (int i = 0; i < fbids.size(); i++) {
                sb.append(fbids.get(i) + ",");
            }
            // Trims the final comma, so ids a and b give 'a,b'; the size check above keeps this
            // from running on an empty builder.
            sb.setLength(sb.length() - 1);
        }
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        bundle.putString("list", sb.toString());
        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/sendgift";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerPresentGift callbackSuccess result=" + (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerPresentGift callbackError msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }
}
