/*
 * Offers three ways to bind the logged-in user. The account button swaps in the account bind
 * screen, while the Facebook and Google buttons run a third-party login through LoginManager, with
 * callbacks made by one builder. On success the shared UserMsg's bind info is updated, and the
 * result goes either to the game's bind listener or to the login in progress, depending on
 * LoginManager2.forceBind. Later logins then use the bound type. A failure shows the mapped error
 * and keeps the screen open.
 */
package com.alex.haier.fragment;

import app.account.flow.BindManager;
import app.account.flow.LoginManager;
import app.account.flow.LoginManager2;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserMsg;

/**
 * 绑定方式选择: bind the logged-in user to an account, Facebook or Google. When the game asked
 * to bind (forceBind) the result goes to the game's bind listener; from the guest tips the login
 * goes on.
 */
public class BandAllFragment extends BaseFragment {
	public static String TAG = "BandAllFragment";
	public View view;
	public Button accountBtn;
	public Button facebookBtn;
	public Button googleBtn;
	public Button closeBtn;

	private View getView(String id) {
		return view.findViewById(ResourceUtil.getId(context, id));
	}

	/**
	 * The callback of a third-party bind of the given type ("2" Facebook, "4" Google).
	 */
	private LoginManager.ResultCallback thirdBindCallback(final String type) {
		// One builder serves both providers; the type string ends up in the log, the bind info and
		// the login type.
		return new LoginManager.ResultCallback() {
			@Override
			public void onResult(int code, LoginManager.Result result) {
				SdkUtil.log(TAG, "bind third " + type + " code=" + code);
				// Dismissed before the code check, so the loading dialog started by the button
				// closes on failure too.
				DialogHelper.dismissLoading(context);
				if (code != 0) {
					DialogHelper.showToast(context, ErrorMapper.getMessage(context, code));
					return;
				}
				UserMsg userMsg = LoginManager2.getInstance().getUserMsg();
				newBindInfoByVistorBound(type, userMsg);
				if (LoginManager2.getInstance().forceBind) {
					// In a bind the game asked for, the dialog closes before the game's listener
					// hears the result.
					context.finish();
					BindManager.getInstance().notifyBindResult(0, userMsg);
				} else {
					// Coming from the guest tips, the result finishes the login in progress, and
					// this code does not close the activity.
					notifyFastLoginByFragment(0, userMsg);
				}
				// The guest now logs in through the bound account.
				LoginManager2.getInstance().setLoginType(Integer.valueOf(type));
			}
		};
	}

	private void initListeners() {
		accountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An account bind needs a name and password, so it gets its own screen in the same
				// dialog activity.
				MainActivitys.getInstance().createFragmentForDialog("BindAccount");
			}
		});
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog stays up until thirdBindCallback runs with the provider's
				// result.
				DialogHelper.showLoading(context);
				LoginManager.getInstance().loginWithFacebookResult(thirdBindCallback("2"));
			}
		});
		googleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showLoading(context);
				LoginManager.getInstance().loginWithGoogleResult(thirdBindCallback("4"));
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBindScreen();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(context, ResourceUtil.getLayout(context,
				"layout_fragment_band_all"), null);
		accountBtn = (Button) getView("btn_band_account_mu");
		facebookBtn = (Button) getView("btn_band_facebook_mu");
		googleBtn = (Button) getView("btn_band_google_mu");
		closeBtn = (Button) getView("btn_band_close_mu");
		initListeners();
		return view;
	}
}
