/*
 * Runs one in-app purchase as a chain of asynchronous steps: billing init, inventory query,
 * order-id request, purchase flow, then delivery and consumption. Each step starts the next one
 * from its success callback, so control moves only forward through the anonymous callbacks.
 * Failures at each step are recorded through report and passed to the caller's PurchaseCallback. A
 * shared cancel flag, set by onBackPressed or onDestroy and cleared by startPurchase, is checked
 * at the start of most steps. Subclasses supply the two server calls, order id and delivery, while
 * this class keeps a product-detail cache and a retry counter.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permissions.floatwindow.FloatWindowPermissionsUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.purchase.dao.AFSDKHelper;
import com.lanrato.riversdk.core.purchase.dao.DBHelper;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//线程安全的展示业务处理的类
public abstract class PurchasePresenter implements IActivityPresenter {
    public static final String TAG = "PurchasePresenter";

    // 错误码 start
    public static final int GOOGLE_SERVICE_INIT_FAIL = 10000;
    /**
     * Also used as the failure status when the order-id response lacks an "orderId" entry, not
     * only for inventory query errors.
     */
    public static final int QUERY_PRODUCT_INFO_FAIL = 10001;
    public static final int GET_ORDERID_FAIL = 10003;
    public static final int PURCHASE_FAIL = 10004;
    public static final int CONSUME_FAIL = 10005;
    public static final int SEND_GOOD_FAIL = 10006;
    /**
     * Reported once for each purchase that fails inside a batch consume, with a message built as
     * "[response]:message".
     */
    public static final int CONSUME_MULTI_FAIL = 10007;
    // 错误码 end

    // 常量
    public static final String GOOGLE_PLAY = "googleplay";
    /**
     * The package whose floating-window permission checkPermission asks about.
     */
    public static final String GOOGLE_PLAY_PACKAGENAME = "com.android.vending";

    /**
     * Keys read from the map passed to doResupply; REQUESTENTITY is also looked up in the maps a
     * subclass returns from requestSDKServerSendGoods.
     */
    public static final String PURCHASE_INFO = "PURCHASE_INFO";
    public static final String REQUESTENTITY = "REQUESTENTITY";
    public static final String RESUPPLY_URL = "RESUPPLY_URL";

    /**
     * Local store for cached product details and the first-purchase flag. Every use checks it for
     * null, so without a store there is no cache fallback and no first-purchase event.
     */
    protected PurchaseDao mPurchaseDao = null;
    /**
     * Holds the callback from the latest startPurchase call; the steps below receive their
     * callback as a parameter rather than reading this field.
     */
    protected PurchaseCallback mCallback = null;

    /**
     * Counts inventory query failures; while it is 0, handleQueryFailure still has its one retry
     * available. Only onDestroy sets it back to 0.
     */
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);
    //用户是否取消的状态
    private AtomicBoolean isCancel = new AtomicBoolean(false);


    /**
     * Carries the results of a flow. onSuccess can fire several times for one query when pending
     * purchases are redelivered, and the "ISLAST" entry marks the last in list order. onError
     * carries the map from a failed server step.
     */
    public interface PurchaseCallback {
        public void onSuccess(Map<String, Object> params);

        public void onFailure(int statusCode, String errorMsg);

        public void onError(int code, String msg, Map<String, Object> params);
    }

    public PurchasePresenter() {
        mPurchaseDao = new PurchaseDao();
    }

    /* 统一处理sdk的内购流程
     * @param purchaseInfo 内购参数信息
     */
    public synchronized void startPurchase(final Activity activity,
                                           final String googleApiKey,
                                           final PurchaseInfo purchaseInfo,
                                           final PurchaseCallback purchaseCallback) {

        // Stored before validation, so the field is set even when the call fails at once.
        mCallback = purchaseCallback;

        //参数检查
        if (StringVerifyUtil.isEmpty(googleApiKey) || purchaseInfo == null) {
            LogHelper.w(TAG, "can't not start purchase! the googleApiKey is null or purchaseInfo is null!");
            purchaseCallback
                    .onFailure(GET_ORDERID_FAIL, "can't not start purchase! the googleApiKey is null or purchaseInfo is null!");
            // With bad arguments the hosting activity is also closed, not just the callback
            // failed.
            if (null != activity) {
                activity.finish();
            }
            return;
        }

        //重置
        setCancelState(false);
        // The cancel flag was cleared just before this call, so a cancel left over from a previous
        // flow does not abort this one.
        init(activity, googleApiKey, purchaseInfo, purchaseCallback);
    }


    //异步初始化GooglePlay
    public synchronized void init(final Activity activity,
                                  final String googleApiKey,
                                  final PurchaseInfo purchaseInfo,
                                  final PurchaseCallback purchaseCallback) {
        // Each step repeats this check so that a back press or onDestroy between asynchronous
        // steps ends the flow with status -1 and the localized cancel text. activity is
        // dereferenced here, so it must not be null.
        if (isCancel()) {
            LogHelper.d(TAG, "init isCancel=" + isCancel());
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // Only a successful billing init moves on to the inventory query. A failure is reported
        // with GOOGLE_SERVICE_INIT_FAIL and forwarded as is.
        BillingApi.getInstance().init(activity, googleApiKey, new FunctionCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                queryInventory(activity, purchaseInfo, purchaseCallback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                report(activity.getApplicationContext(), GOOGLE_SERVICE_INIT_FAIL, errorMsg, purchaseInfo);
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(statusCode, errorMsg);
                }
            }

        });
    }

    //查询可消耗商品的库存(异步)
    public synchronized void queryInventory(final Activity activity,
                                            final PurchaseInfo purchaseInfo,
                                            final PurchaseCallback purchaseCallback) {
        if (isCancel()) {
            LogHelper.d(TAG, "queryInventory isCancel=" + isCancel());
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }
        // Queries the single requested product. The result map holds either pending purchases
        // ("hasConsume", "purchase_list") or product details ("skuDetail").
        BillingApi.getInstance().queryInventory(activity, purchaseInfo.getProductId(),
                new FunctionCallback<Map<String, Object>>() {
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // The counter is read before handleQueryFailure increments it, so the
                        // first failure is reported as retryTimes=0 and the retry's failure as
                        // retryTimes=1.
                        String reportMsg = errorMsg + " retryTimes=" + mQueryRetryTimes.get();
                        report(activity.getApplicationContext(), QUERY_PRODUCT_INFO_FAIL, reportMsg, purchaseInfo);

                        handleQueryFailure(activity, statusCode, errorMsg, purchaseInfo, purchaseCallback);
                    }


                    @Override
                    public void onSuccess(Map<String, Object> reslut) {
                        handleQuerySuccess(activity, purchaseInfo, reslut, purchaseCallback);
                    }
                });
    }

    //处理查询商品失败的情况
    protected void handleQueryFailure(Activity activity,
                                      int statusCode,
                                      String errorMsg,
                                      PurchaseInfo purchaseInfo,
                                      PurchaseCallback purchaseCallback) {
        /** 当查询失败的时候会进行重试，如果重试后还不成功，根据自己存的商品列表来进行判断*/
        int currTimes = mQueryRetryTimes.getAndIncrement();
        // Worked example: on the first failure getAndIncrement returns 0 and the query runs again.
        // A second failure returns 1 and falls back to the cached details. Because success never
        // resets the counter, later failures in the same presenter go straight to the cache.
        if (0 == currTimes) {
            queryInventory(activity, purchaseInfo, purchaseCallback);
        } else {
            // Reads the Gson copy stored by saveProductInfo after an earlier successful query; it
            // is null when nothing was cached or the JSON did not parse.
            SkuDetails skuDetailData = getProductInfo(activity.getApplicationContext(), purchaseInfo.getProductId());
            /** 重试失败的时候，需要根据自己存的数据来判断商品是否存在，存在就直接进入下一步流程*/
            if (null != skuDetailData) {
                getSDKOrderId(activity, purchaseInfo, skuDetailData, purchaseCallback);
            } else {
                /** 重试失败且根据SkuDetails判断发现该商品不存在*/
                if (purchaseCallback != null) {
                    String msg = "[ code = " + statusCode + " ] " + errorMsg;
                    LogHelper.w(TAG, "queryInventory onError msg = " + msg);
                    // Only the raw status and message reach the caller; the bracketed form is used
                    // just for the log.
                    purchaseCallback.onFailure(statusCode, errorMsg);
                }
            }
        }
    }

    //处理查询商品信息成功的情况
    protected void handleQuerySuccess(Activity activity,
                                      PurchaseInfo purchaseInfo,
                                      Map<String, Object> reslut,
                                      PurchaseCallback purchaseCallback) {
        //1、先判断商品是否有可以消耗掉的漏单并且进行消耗
        boolean hasConsume = (null == reslut.get("hasConsume")) ? false : (Boolean) reslut.get("hasConsume");
        // When pending purchases exist the flow ends here. They are consumed and redelivered, and
        // no order id or new purchase is started for the requested product.
        if (hasConsume) {
            // The list may be null; both helpers below return early on a null or empty list.
            List<Purchase> waitConsumes = (reslut.get("purchase_list") == null) ? null : (List<Purchase>) reslut
                    .get("purchase_list");
            //进行多次消耗操作
            comsumeMultiAsyn(activity, waitConsumes, purchaseCallback);
            //进行多次漏单发货操作
            handleMulitPurchasesSendGoods(activity, waitConsumes, purchaseCallback);
        } else {
            //保存商品信息
            SkuDetails skuDetails = (reslut.get("skuDetail") == null) ? null : (SkuDetails) reslut.get("skuDetail");
            // Details are cached on every successful query so later query failures can fall back
            // to them. A null skuDetails is not saved and makes getSDKOrderId fail with
            // PURCHASE_FAIL.
            saveProductInfo(activity.getApplicationContext(), purchaseInfo.getProductId(), skuDetails);
            //获取下单订单号
            getSDKOrderId(activity, purchaseInfo, skuDetails, purchaseCallback);
        }
    }

    //客户SDK服务器获取订单号
    protected synchronized void getSDKOrderId(final Activity activity,
                                              final PurchaseInfo purchaseInfo,
                                              final SkuDetails skuDetails,
                                              final PurchaseCallback purchaseCallback) {
        if (isCancel()) {
            LogHelper.d(TAG, "getSDKOrderId isCancel=" + isCancel());
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // Reached with null when the query map had no "skuDetail" entry. Here purchaseCallback is
        // called without a null check.
        if (skuDetails == null) {
            LogHelper
                    .w(TAG, "getSDKOrderId request Google Server error！the skuDetails is null!");
            purchaseCallback.onFailure(PURCHASE_FAIL, "request Google Server error！the skuDetails is null!");
            return;
        }
        // The subclass call is wrapped so that both failure kinds are reported with
        // GET_ORDERID_FAIL before being forwarded. onError forwards a null map, not the server's
        // map.
        requestSDKServerGetOrderId(activity, purchaseInfo, skuDetails, new PurchaseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                handleGetSDKPlatformOrderIdSuccess(activity, params, purchaseInfo, purchaseCallback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                report(activity.getApplicationContext(), GET_ORDERID_FAIL, errorMsg, purchaseInfo);
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(statusCode, errorMsg);
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                report(activity.getApplicationContext(), GET_ORDERID_FAIL, msg, purchaseInfo);
                if (purchaseCallback != null) {
                    purchaseCallback.onError(code, msg, null);
                }
            }
        });
    }

    /**
     * 处理获取SDK下单订单ID成功的情况
     *
     * @param activity
     * @param params
     * @param purchaseInfo
     * @param purchaseCallback
     */
    protected void handleGetSDKPlatformOrderIdSuccess(Activity activity, Map<String, Object> params,
                                                      PurchaseInfo purchaseInfo, PurchaseCallback purchaseCallback) {
        // A success response without an "orderId" entry is still treated as a failure.
        if (params == null || params.get("orderId") == null) {
            LogHelper.w(TAG, "getSDKOrderId request sdk server error！the orderId is null!");
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(QUERY_PRODUCT_INFO_FAIL, "get sdk orderId error!");
            }
            return;
        }
        // The id is converted with toString, so any non-null value type is accepted. It is then
        // passed to the purchase flow together with the product id.
        String orderId = (params.get("orderId") == null) ? "" : (String) params.get("orderId").toString();
        //进行购买
        launchGPPurchase(activity, purchaseInfo, orderId, purchaseCallback);
    }

    //启动GooglePlay内购流程
    public synchronized void launchGPPurchase(final Activity activity,
                                              final PurchaseInfo purchaseInfo,
                                              String sdkOrderId,
                                              final PurchaseCallback purchaseCallback) {

        if (isCancel()) {
            LogHelper.d(TAG, "launchGPPurchase isCancel=" + isCancel());
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // The SDK order id goes to the billing purchase flow; a failure is reported with
        // PURCHASE_FAIL and forwarded.
        BillingApi.getInstance().launchPurchaseFlow(activity, purchaseInfo.getProductId(), sdkOrderId,
                new FunctionCallback<Purchase>() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        report(activity.getApplicationContext(), PURCHASE_FAIL, errorMsg, purchaseInfo);
                        if (purchaseCallback != null) {
                            purchaseCallback.onFailure(code, errorMsg);
                        }
                    }

                    // Delivery and consumption are both started right away, one after the other,
                    // so consumption does not wait for or depend on the delivery result.
                    @Override
                    public void onSuccess(Purchase pur) {
                        //发货
                        sendGoods(activity, true, pur, purchaseCallback);
                        //消耗
                        comsumeAsyn(activity, purchaseInfo, pur, purchaseCallback);
                    }
                });
    }

    /**
     * 处理购买过程中的错误，开发者可以进行重写来实现自己的业务逻辑
     *
     * @param resultCode
     * @param iabEx
     * @param callback
     */
    public void handlePurchaseError(int resultCode, String iabEx, PurchaseCallback callback) {
        if (StringVerifyUtil.isNotEmpty(iabEx)) {
            // The code is compared in string form because getErrorCode returns the bracketed text
            // as a String.
            String errorCode = String.valueOf(-1002);
            String returnCode = getErrorCode(iabEx);
            if (errorCode.equals(returnCode)) {
            }
        }
    }

    //发货
    protected synchronized void sendGoods(final Activity activity,
                                          final boolean isLast,
                                          final Purchase purchase,
                                          final PurchaseCallback purchaseCallback) {
        if (isCancel()) {
            LogHelper.d(TAG, "sendGoods isCancel=" + isCancel());
            if (purchaseCallback != null) {
                purchaseCallback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // isLast is carried through to the success map so the caller can tell which delivery in a
        // batch comes last in list order.
        requestSDKServerSendGoods(activity, purchase, new PurchaseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                handleSendGoodsSuccess(activity, isLast, params, purchaseCallback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A plain failure is reported with PURCHASE_FAIL and the Purchase details. onError
                // instead goes through handleSendGoodsFailure and SEND_GOOD_FAIL.
                report(activity.getApplicationContext(), PURCHASE_FAIL, errorMsg, purchase);
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(statusCode, errorMsg);
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                // params must not be null here, because handleSendGoodsFailure reads from it
                // directly.
                handleSendGoodsFailure(activity, msg, params);
                if (purchaseCallback != null) {
                    purchaseCallback.onError(code, msg, params);
                }
            }
        });
    }

    //发货成功的处理
    protected void handleSendGoodsSuccess(Activity activity, boolean isLast, Map<String, Object> params,
                                          PurchaseCallback purchaseCallback) {
        //FaceBook购买事件上报和首冲上报
        reportFirstPurchase(activity.getApplicationContext());

        // First-purchase reporting runs before this check, so it happens even when there is no
        // callback.
        if (purchaseCallback != null) {
            Map<String, Object> paramSuccess = new HashMap<String, Object>();
            // The flag follows list position, not response order. For three redelivered purchases,
            // the one built with true may answer before the others.
            paramSuccess.put("ISLAST", isLast);

            if(params != null && params.containsKey(REQUESTENTITY)){
                // productId comes from the RequestEntity the subclass put under REQUESTENTITY;
                // without it the map holds only ISLAST.
                paramSuccess.put("productId", ((RequestEntity)params.get(REQUESTENTITY)).get("productId"));
            }
            purchaseCallback.onSuccess(paramSuccess);
        }
    }

    //发货失败的处理
    protected void handleSendGoodsFailure(Activity activity, String errorMsg, Map<String, Object> params) {
        // Only the entity stored under REQUESTENTITY is reported; the error text is added to it
        // inside report.
        RequestEntity requestEntity = (params.get(REQUESTENTITY) == null) ? null
                : (RequestEntity) params.get(REQUESTENTITY);
        report(activity.getApplicationContext(), SEND_GOOD_FAIL, errorMsg, requestEntity);
    }

    //异步单次消耗
    public synchronized void comsumeAsyn(final Activity activity, final PurchaseInfo purchaseInfo,
                                         final Purchase purchase, final PurchaseCallback purchaseCallback) {
        // A null purchase is skipped without any callback.
        if (purchase == null) {
            LogHelper.w(TAG, "comsumeAsyn the purchase is null!");
            return;
        }
        BillingApi.getInstance().consumeAsync(activity, purchase, new FunctionCallback<Purchase>() {
            @Override
            public void onFailure(int code, String errorMsg) {
                LogHelper.i(TAG, "comsumeAsyn error! purchase=" + (purchase == null ? "" : purchase.toString()));
                LogHelper.i(TAG, "comsumeAsyn error! code=" + code + " errorMsg=" + errorMsg);
                report(activity.getApplicationContext(), CONSUME_FAIL, errorMsg, purchaseInfo);
            }

            @Override
            public void onSuccess(Purchase pur) {
                LogHelper.i(TAG, "comsumeAsyn success! purchaseData=" + (pur == null ? "" : pur.toString()));
            }
        });
    }

    //异步多次消耗
    public synchronized void comsumeMultiAsyn(final Activity activity, List<Purchase> comsumeIds,
                                              final PurchaseCallback purchaseCallback) {
        // A null or empty list returns at once, as handleMulitPurchasesSendGoods does for the same
        // list.
        if (null == comsumeIds || 0 == comsumeIds.size()) {
            LogHelper.w(TAG, "comsumeMultiAsyn the list is null!");
            return;
        }

        BillingApi.getInstance().consumeAsync(activity, comsumeIds, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onFailure(int code, String errorMsg) {
                // A whole-batch failure is only logged, not reported; only per-purchase failures
                // below are reported.
                LogHelper.i(TAG, "comsumeMultiAsyn error! code=" + code + " errorMsg=" + errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> purchaseData) {
                // 消耗失败的失败列表
                @SuppressWarnings("unchecked")
                HashMap<Purchase, IabResult> consumeFailMap = (purchaseData.get("consume_fail_map") == null) ? null
                        : (HashMap<Purchase, IabResult>) purchaseData.get("consume_fail_map");
                // 消耗成功的列表
                @SuppressWarnings("unused")
                List<Purchase> consumeSuccList = (purchaseData.get("consume_succ_list") == null) ? null
                        : (List<Purchase>) purchaseData.get("consume_succ_list");

                // Each purchase in "consume_fail_map" is reported on its own; entries with a null
                // key or null result are skipped.
                if (consumeFailMap != null && consumeFailMap.size() > 0) {
                    Iterator<Entry<Purchase, IabResult>> it = consumeFailMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<Purchase, IabResult> entry = it.next();
                        Purchase p = entry.getKey();
                        IabResult iabResult = consumeFailMap.get(entry.getKey());
                        if (p == null || iabResult == null) {
                            continue;
                        }
                        // For example, response 8 with message "not owned" gives "[8]:not owned".
                        String msg = "[" + iabResult.getResponse() + "]:" + iabResult.getMessage();
                        report(activity.getApplicationContext(), CONSUME_MULTI_FAIL, msg, p);
                    }
                }
            }
        });
    }


    //处理GooglePlay的多笔未发货的订单
    private void handleMulitPurchasesSendGoods(Activity activity, List<Purchase> purchaseList,
                                               PurchaseCallback purchaseCallback) {
        LogHelper.i(TAG, "handleMulitPurchasesSendGoods purchaseList size = " + (purchaseList == null ? "null" : purchaseList.size()));

        if ((purchaseList == null) || (purchaseList.size() == 0)) {
            LogHelper.i(TAG, "handleMulitPurchasesSendGoods purchaseList is empty!");
            return;
        }

        //遍历发货
        for (int i = 0; i < purchaseList.size(); i++) {
            // Only the last index is flagged: three purchases are sent with false, false and true.
            // Each delivery runs its own cancel check, so a cancel partway through skips the rest.
            if (i == (purchaseList.size() - 1)) {
                sendGoods(activity, true, purchaseList.get(i), purchaseCallback);
            } else {
                sendGoods(activity, false, purchaseList.get(i), purchaseCallback);
            }
        }
    }

    //根据错误信息获取到对应的错误码
    public static String getErrorCode(String errorMessage) {
        // Lazily captures the text between "[" and the first ":]". For "Error [7:] x" this returns
        // "7"; with no match it returns "". A null message throws from matcher.
        Pattern pattern = Pattern.compile("\\[(.*?)\\:]");
        Matcher m = pattern.matcher(errorMessage);
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    //申请权限(返回true的情况表示需要申请权限，需要自己来申请)
    public boolean applyPermission(Activity activity) {
        // Inverts checkPermission: true means the caller must request the floating-window
        // permission itself.
        return !checkPermission(activity);
    }

    //悬浮窗权限检查，出错时视为已有权限
    private boolean checkPermission(Context context) {
        // Starts as true, so if the check throws, permission counts as granted and applyPermission
        // returns false.
        boolean checkPermission = true;
        try {
            checkPermission = FloatWindowPermissionsUtils.
                    checkPermission(context, GOOGLE_PLAY_PACKAGENAME);
        } catch (Exception e) {
            LogHelper.e(TAG, "checkPermission error:" + e.getMessage());
        }
        return checkPermission;
    }


    //商品信息缓存
    public void saveProductInfo(Context context, String productId, SkuDetails skuDetails) {
        // An empty product id or null details leaves any existing cache entry untouched.
        if (StringVerifyUtil.isEmpty(productId) || null == skuDetails) {
            return;
        }
        Gson gson = new Gson();
        // Stored as Gson JSON keyed by product id; getProductInfo parses it back into SkuDetails.
        String productInfo = gson.toJson(skuDetails);

        if (null != mPurchaseDao) {
            mPurchaseDao.setProductInfo(context, productId, productInfo);
        }
    }

    //获取商品信息
    public SkuDetails getProductInfo(Context context, String productId) {
        if (StringVerifyUtil.isEmpty(productId)) {
            return null;
        }

        String productInfoStr = null;

        if (null != mPurchaseDao) {
            productInfoStr = mPurchaseDao.getProductInfo(context, productId);
        }

        SkuDetails skuDetails = null;
        if (StringVerifyUtil.isNotEmpty(productInfoStr)) {
            Gson gson = new Gson();
            try {
                // Malformed JSON is logged and gives null, just like a cache miss.
                skuDetails = gson.fromJson(productInfoStr, SkuDetails.class);
            } catch (JsonSyntaxException e){
                LogHelper.e(TAG, "getProductInfo parse json error!");
            }
        }

        return skuDetails;
    }


    //上报首充信息
    public void reportFirstPurchase(Context context) {
        boolean isFirstPurchase = false;
        if (null != mPurchaseDao) {
            isFirstPurchase = mPurchaseDao.getFirstPurchase(context);
        }

        // The stored flag is cleared before the event is logged, so the Facebook purchase event
        // fires only while the flag still reads true.
        if (isFirstPurchase) {
            if (null != mPurchaseDao) {
                mPurchaseDao.setFirstPurchase(context, false);
            }

            FacebookWrapper.getInstance().logPurchaseEvent(context);
        }
    }

    //补单方法的实现
    public synchronized void doResupply(Activity activity,
                                        Map<String, Object> purchaseInfo,
                                        OnContactServiceAction action) {
        // The URL must be non-empty and the purchase and entity present; otherwise it returns
        // without showing a dialog or calling action.
        String resupplyUrl = (purchaseInfo.get(RESUPPLY_URL) == null) ? "" : purchaseInfo.get(RESUPPLY_URL).toString();
        Purchase purchase = (purchaseInfo.get(PURCHASE_INFO) == null) ? null : (Purchase) purchaseInfo
                .get(PURCHASE_INFO);
        RequestEntity requestEntity = (purchaseInfo.get(REQUESTENTITY) == null) ? null
                : (RequestEntity) purchaseInfo.get(REQUESTENTITY);

        if (StringVerifyUtil.isEmpty(resupplyUrl) || (purchase == null) || (requestEntity == null)) {
            return;
        }

        String cpOrderId = purchase.getDeveloperPayload();
        String parse = String.valueOf(CommonUtils.getSystemTimeMillis()) + cpOrderId;
        // The file name is the MD5 of the current millis followed by the developer payload. For
        // example, millis 123 and payload "A1" hash "123A1". The timestamp keeps names distinct
        // when the same order is resupplied again.
        String fileName = MD5Util.getMd5(parse);
        ResupplyPurchaseInfo resupplyPurchaseInfo = new ResupplyPurchaseInfo(resupplyUrl,
                fileName, requestEntity);

        ResupplyManager.getInstance().showPurchaseResupplyDialog(activity, resupplyPurchaseInfo, action);
    }

    /**
     * 统一打点处理
     *
     * @param context
     * @param flag
     * @param msg
     * @param purchaseInfo
     */
    public void report(Context context, int flag, String msg, PurchaseInfo purchaseInfo) {
        // Account and game identifiers come from global singletons; the game id is the config
        // entry "PRODUCTID".
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle purchaseBundle = new Bundle();
        // A null purchaseInfo still produces a report carrying only the account and game fields.
        if (purchaseInfo != null) {
            purchaseBundle.putString("productId", purchaseInfo.getProductId());
            purchaseBundle.putString("serverId", purchaseInfo.getServerId());
            purchaseBundle.putString("roleId", purchaseInfo.getRoleId());
            purchaseBundle.putString("roleName", purchaseInfo.getRoleName());
            purchaseBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            purchaseBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            purchaseBundle.putString("remark", purchaseInfo.getRemark());
            purchaseBundle.putString("serverId", purchaseInfo.getServerId());
        }
        purchaseBundle.putString("loginAccount", loginAccount);
        purchaseBundle.putString("gameId", gameId);
        purchaseBundle.putString("gameCode", gameCode);
        // The bundle is wrapped as a RequestEntity and handed to the report overload that stores
        // and sends it.
        RequestEntity requestEntity = new RequestEntity(purchaseBundle);

        report(context, flag, msg, requestEntity);
    }

    /**
     * 统一打点处理
     *
     * @param context
     * @param flag
     * @param msg
     * @param purchase
     */
    public void report(Context context, int flag, String msg, Purchase purchase) {
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle purchaseBundle = new Bundle();
        // A Purchase supplies its sku, raw JSON, signature and developer payload; the payload is
        // filed under "orderId".
        if (purchase != null) {
            purchaseBundle.putString("productId", purchase.getSku());
            purchaseBundle.putString("purchaseData", purchase.getOriginalJson());
            purchaseBundle.putString("dataSignature", purchase.getSignature());
            purchaseBundle.putString("orderId", purchase.getDeveloperPayload());
        }
        purchaseBundle.putString("loginAccount", loginAccount);
        purchaseBundle.putString("userId", userId);
        purchaseBundle.putString("gameId", gameId);
        purchaseBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(purchaseBundle);

        report(context, flag, msg, requestEntity);
    }

    /**
     * 统一打点处理
     *
     * @param context
     * @param flag
     * @param msg
     * @param reportMap
     */
    public void report(Context context, int flag, String msg, Map<String, String> reportMap) {
        LogHelper.i(TAG, "report flag=" + flag + " msg=" + msg);

        // With a null map nothing is stored or sent; only the warning is logged.
        if (null == reportMap) {
            LogHelper.w(TAG, "report flag=" + flag + " reportMap is null！");
            return;
        }

        //1、本地数据库打点
        String userId = reportMap.get("userId");
        // For example, flag 10006, user "u1" and millis 123 give "10006-u1-123". Two reports with
        // the same flag and user in the same millisecond share an id.
        String id = flag + "-" + userId + "-" + CommonUtils.getSystemTimeMillis();
        String errorMsg = flag + " fail msg=" + msg;
        // Writes "msg" into the caller's map before saving, so the stored row and the JSON carry
        // the same text, such as "10004 fail msg=timeout".
        reportMap.put("msg", errorMsg);
        DBHelper.getInstance().saveData(context, id, reportMap);

        //2、组装上报的数据
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("msg", errorMsg);
            reportJson.put("errorCode", flag);
            reportJson.put("userId", userId);
            reportJson.put("gameId", reportMap.get("gameId"));
            reportJson.put("gameCode", reportMap.get("gameCode"));
            reportJson.put("packageName", reportMap.get("packageName"));
            reportJson.put("loginAccount", reportMap.get("loginAccount"));

            // Only Purchase-based reports carry purchaseData, so it is added only when present.
            if (reportMap.containsKey("purchaseData")) {
                reportJson.put("purchaseData", reportMap.get("purchaseData"));
            }
        } catch (JSONException je) {
            // A JSONException keeps the fields put so far, and that partial JSON is still sent
            // below.
            je.printStackTrace();
        }

        //客户端发生的错误上传给AppsFlyer
        AFSDKHelper.reportPurchaseErrorInfo(context, GOOGLE_PLAY, reportJson.toString());
    }


    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * Resets the retry counter and sets the cancel flag so any step that checks it afterwards
     * stops. It also disposes the billing singleton for the whole app.
     */
    @Override
    public void onDestroy(Activity activity) {
        // 释放资源
        if (null != mQueryRetryTimes) {
            mQueryRetryTimes.set(0);
        }

        setCancelState(true);
        BillingApi.getInstance().dispose();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The hosting activity must forward its results here so the billing singleton receives
        // them.
        BillingApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 获取当前用户是否取消购买的状态
     *
     * @return
     */
    public boolean isCancel() {
        // A null flag reads as not cancelled.
        return (isCancel != null) ? isCancel.get() : false;
    }

    /**
     * 设置是否是取消购买的状态
     *
     * @param cancel
     */
    public void setCancelState(boolean cancel) {
        if (isCancel != null) {
            isCancel.set(cancel);
        }
    }

    public void onBackPressed() {
        // Only sets the flag. A call already in flight still completes, and the flow stops at the
        // next step that checks isCancel.
        setCancelState(true);
    }


    /**
     * 请求SDK后台去获取订单号
     *
     * @param activity
     * @param purchaseInfo
     * @param skuDetails
     * @param purchaseCallback
     */
    public abstract void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo,
                                                    SkuDetails skuDetails, PurchaseCallback purchaseCallback);

    /**
     * 请求SDK后台去进行发货
     *
     * @param activity
     * @param purchase
     * @param purchaseCallback
     */
    public abstract void requestSDKServerSendGoods(Activity activity, Purchase purchase, PurchaseCallback purchaseCallback);

}
