/*
 * Dialog offered to a guest user, with two choices: log in again as the current guest, or go bind
 * a platform account. Views are found in onCreateView and listeners attached in onActivityCreated,
 * which runs later, so the buttons exist when wired. "Login again" sends the stored guest UserMsg
 * through notifyFastLoginByFragment with code 0, which closes the activity. "Bind" clears
 * forceBind and opens the "BindAll" dialog.
 */
package com.alex.haier.fragment;

import app.account.flow.LoginManager2;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserMsg;

/**
 * 
 * description: 访客绑定 提示框
 */
public class BandTipsFragment extends BaseFragment {
	public static String TAG = "BandAuthTipsFragment";
	public View mView;
	public Activity activity;
	public Button loginAgainButton;
	public Button bindButton;

	private View getView(String id) {
		return mView.findViewById(ResourceUtil.getId(activity, id));
	}

	private void initListener() {
		// Auto-login stays off while this dialog is open. notifyFastLoginByFragment turns it back
		// on when the guest logs in again.
		LoginManager2.getInstance().setAutoLogin(false);
		/**
		 * 重新登陆监听
		 */
		loginAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SdkUtil.log(TAG, TAG + "-->click guest login again...");

				UserMsg fastLoginUserMsg = LoginManager2.getInstance()
						.getUserMsg();
				notifyFastLoginByFragment(0, fastLoginUserMsg);

			}
		});
		/**
		 * 去绑定平台帐号监听
		 */
		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SdkUtil.log(TAG, TAG + "-->click relate...");
				// With forceBind false, closing a later bind screen through closeBindScreen
				// cancels the login instead of reporting bind code 1.
				LoginManager2.getInstance().forceBind = false;
				MainActivitys.getInstance().createFragmentForDialog("BindAll");

			}
		});

	}

	private void initViews() {
		loginAgainButton = (Button) getView("btn_band_guest_tips_content_mu");
		bindButton = (Button) getView("eg_new_login_bind_tip_relate_btn");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListener();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(
						ResourceUtil
								.getLayout(context,
										"lianshulayout_login_guest_bind_dialog"), null);
		activity = getActivity();
		initViews();
		return mView;

	}

}
