/*
 * Lets the user choose between the type-1 payment (the Google Pay button) and the other types in
 * PayManager's shared payTypes list. onCreateView finds the views, then onActivityCreated wires
 * listeners before checking the list. With the list missing, empty or marked "not", the pay
 * listener gets result 2 and the activity closes. Otherwise type 1 decides whether the Google
 * button shows, and that entry is removed from the shared list, so the "paythirdone" screen sees
 * only the rest.
 */
package com.alex.haier.fragment;

import app.account.flow.LoginManager;
import app.account.flow.PayManager;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alex.haier.activity.MainActivitys;

/**
 * 选择 pay type 控制页面
 */
public class ChoosePaymentFragment extends BaseFragment {
	public static String TAG = "ChoosePaymentFragment";
	public Button googlePay;
	public Button paypalPay;
	public ImageButton back;
	public View view;
	public Activity mActivity;
	public ImageButton imgbtn;
	public LinearLayout linear;

	private View getView(String id) {
		return view.findViewById(ResourceUtil.getId(mActivity, id));
	}

	private void initListeners() {
		/**
		 * 第三方支付
		 */
		paypalPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MainActivitys.getInstance().createFragmentForDialog(
						"paythirdone");

			}
		});

		/**
		 * google 选择 点击 当google 支持时
		 */
		googlePay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SdkUtil.log(TAG,TAG + "thirdpay ----> google pay");
				// Google Pay is handed to PayManager's own pay page, so this activity closes right
				// after.
				PayManager.getInstance().openPayPage();
				context.finish();
			}
		});
		/**
		 * 返回
		 */
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();

			}
		});
	}

	private void initViews() {
		// A payliststr equal to "not" is handled the same as no list at all.
		if (PayManager.getInstance().payParams.get("payliststr") == null
				|| PayManager.getInstance().payParams.get("payliststr").equals(
						"not")
				|| PayManager.getInstance().payTypes == null
				|| PayManager.getInstance().payTypes.size() == 0) {
			SdkUtil.log(TAG,"not thirdpay list");
			// Result 2 tells the caller no list was available, and return skips the rest of the
			// setup.
			PayManager.getInstance().listener.onPayResult(2);
			context.finish();
			return;

		} else {

			// findIndex gives -1 when no entry has type 1. The Google button is then hidden and
			// its row set to GONE, which, unlike INVISIBLE, frees its space.
			int indexgooglepay = SdkUtil.findIndex(
					PayManager.getInstance().payTypes, 1);
			SdkUtil.log(TAG,"indexgooglepay-------" + indexgooglepay);

			if (-1 == indexgooglepay) {
				googlePay.setVisibility(View.INVISIBLE);
				linear.setVisibility(View.GONE);

			} else {
				String googlepayUrl = PayManager.getInstance().payTypes
						.get(indexgooglepay).images;
				LoginManager.getInstance().loadImage(googlepayUrl,
						new LoginManager.BitmapCallback() {
							@Override
							public void onResult(final Bitmap bitmap) {
								// The bitmap is applied on the UI thread and dropped if the
								// fragment has been detached by the time it arrives.
								context.runOnUiThread(new Runnable() {
									public void run() {
										FragmentActivity activity = getActivity();
										if (!isAdded() || activity == null) {
											return;
										}

										imgbtn
												.setBackground(new BitmapDrawable(
														getResources(), bitmap));
									}
								});

							}
						});

				googlePay.setVisibility(View.VISIBLE);
				// Removing the entry changes the shared list for every later reader, for example
				// types [5, 1, 7] become [5, 7].
				PayManager.getInstance().payTypes.remove(indexgooglepay);

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(context, ResourceUtil.getLayout(context,
				"mulayout_fragment_pay_choose"), null);
		mActivity = getActivity();
		googlePay = (Button) getView("eg_new_choose_payment_google_pay_btn");
		paypalPay = (Button) getView("eg_new_choose_payment_paypal_btn");
		back = (ImageButton) getView("imgbtn_pay_choose_back_img");
		imgbtn = (ImageButton) getView("imgbtn_paytype_mu");
		linear = (LinearLayout) getView("eg_new_googlepay");
		return view;
	}

}
