/*
 * Abstract base for purchase screens that forwards each activity lifecycle event to a
 * PurchasePresenter and turns resupply outcomes into results on the PURCHASE callback from
 * SDKCallbackInstance. Subclasses must assign mPresenter, which this class never sets; until then
 * lifecycle events are dropped. A successful resupply reports code 1 with the productId. Failure,
 * cancel and contact-service all report code 10001 with the r1_network_error string. Each outcome
 * then finishes the activity when it is still valid.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;
import java.util.Map;

public abstract class PurchaseView extends IView
		implements OnContactServiceAction {

	public static final String TAG = "PurchaseView";

	//inner variable.
	protected PurchasePresenter mPresenter;

	public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";
	public static final String PURCHASEINFO = "PURCHASEINFO";
	
	public PurchaseView(Activity activity, Bundle bundle) {
		super(activity, bundle);
	}

	/**
	 * INVISIBLE hides the view but keeps its layout space, unlike GONE.
	 */
	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
    public void onCreate(Activity activity) {
		if (mPresenter != null) {
			mPresenter.onCreate(activity);  
		}
    }

    @Override
    public void onStart(Activity activity) {
		if (mPresenter != null) {
			mPresenter.onStart(activity); 
		}
    }

    @Override
    public void onResume(Activity activity) {
		if (mPresenter != null) {
			mPresenter.onResume(activity);  
		}
    }


    @Override
    public void onPause(Activity activity) {
		if (mPresenter != null) {
			mPresenter.onPause(activity); 
		}
    }

    @Override
    public void onStop(Activity activity) {
		if (mPresenter != null) {
			mPresenter.onStop(activity); 
		}
    }

    @Override
    public void onDestroy(Activity activity) {
		if (mPresenter != null) {
			mPresenter.onDestroy(activity);  
		}
    }

    @Override
    public void onRestart(Activity activity) {
		if (mPresenter != null) {
			mPresenter.onRestart(activity);  
		}
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (mPresenter != null) {
			mPresenter.onActivityResult(activity, requestCode, resultCode, data); 
		}
    }

    @Override
    public void onBackPressed() {
		if (mPresenter != null) {
			mPresenter.onBackPressed();  
		}
    }

	@Override
	public void onContactService() {
		// Choosing to contact service ends the purchase the same way as a failure, with code
		// 10001.
		onResupplyFailure();
	}

	@Override
	public void onResupplySuccess() {
		SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
		// A missing PURCHASEINFO entry leaves purchaseInfo null, and success is then reported with
		// an empty map.
		PurchaseInfo purchaseInfo = mBundle.getSerializable(PURCHASEINFO)==null?null:
				(PurchaseInfo) mBundle.getSerializable(PURCHASEINFO);
		Map<String, String> succParams = new HashMap<>();
		if (purchaseInfo != null) {
			succParams.put("productId", purchaseInfo.getProductId());
		}
		// Status 1 marks success here, as opposed to 10001 on every failure path in this class.
		callback.onResult(1, succParams);
		if (CommonUtils.isValidActivity(mActivity)) {
			mActivity.finish();
		}
	}

	@Override
	public void onResupplyFailure() {
		// The message string is looked up by resource name at runtime through ResourceUtils.
		String msg = mActivity.getString(ResourceUtils.getStringId(mActivity, "r1_network_error"));
		SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
		errorCallback(10001, msg, callback);
		if (CommonUtils.isValidActivity(mActivity)) {
			mActivity.finish();
		}
	}

	@Override
	public void onResupplyCancel() {
		// Cancel is not told apart from failure; the caller receives 10001 in both cases.
		onResupplyFailure();
	}

	/**
	 * Same contract as PurchaseManager.errorCallback: nothing happens for a null callback, and msg
	 * is added only when it is non-empty.
	 */
	protected static void errorCallback(int statusCode, String msg, SDKCallback callback) {
		if (callback != null) {
			Map<String, String> map = new HashMap<>();
			if (StringVerifyUtil.isNotEmpty(msg)) {
				map.put("msg", msg);
			}
			callback.onResult(statusCode, map);
		}
	}
}
