/*
 * Collects a new account name and password, registers them for the logged-in user through
 * LoginManager.bindAccountRegister, and on success updates the shared UserMsg. What follows
 * depends on LoginManager2.forceBind. Coming from the guest tips, the dialog closes and the login
 * completes with the new account. When the game asked for the bind, the account is saved, the
 * login type becomes account, the game's bind listener is told, and the email screen follows if
 * one is required.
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
import android.widget.EditText;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserMsg;

/**
 * 绑定账号: a new account name and password for the logged-in user. When emailRequired, the email
 * is bound next.
 */
public class BandAccountFragment extends BaseFragment {
	public static String TAG = "BandAccountFragment";
	public View view;
	public EditText nameEdit;
	public EditText pwdEdit;
	public Button bindBtn;
	public Button closeBtn;

	/**
	 * Looks up a child of the inflated layout by resource name, so it works only after
	 * onCreateView has set view.
	 */
	private View getView(String id) {
		return view.findViewById(ResourceUtil.getId(context, id));
	}

	private void bindAccount(final String name, final String pwd) {
		DialogHelper.showLoading(context);
		// The password passes through SdkUtil.encrypt before the request. The name is trimmed at
		// the click but the password is not, so spaces in it count.
		LoginManager.getInstance().bindAccountRegister(name, SdkUtil.encrypt(pwd), new LoginManager.ResultCallback() {
			@Override
			public void onResult(int code, LoginManager.Result result) {
				SdkUtil.log(TAG, "bind account code=" + code);
				// Dismissed before the code check, so the loading dialog closes on every outcome.
				DialogHelper.dismissLoading(context);
				// A nonzero code shows the mapped error and leaves the screen open for another
				// try.
				if (code != 0) {
					DialogHelper.showToast(context, ErrorMapper.getMessage(context, code));
					return;
				}
				UserMsg userMsg = LoginManager2.getInstance().getUserMsg();
				// The shared UserMsg is changed in place, so later readers of LoginManager2 see
				// the bound flag and the new name.
				userMsg.isAccountBand = true;
				userMsg.name = name;
				// "0" is the account bind type, as "2" and "4" are for Facebook and Google in the
				// bind choice screen.
				newBindInfoByVistorBound("0", userMsg);
				if (!LoginManager2.getInstance().forceBind) {
					// From the guest tips: the login goes on with the new account.
					context.finish();
					regAccDone(name, pwd, code, userMsg);
					return;
				}
				saveAccount(name, pwd);
				LoginManager2.getInstance().setLoginType(0);
				BindManager.getInstance().notifyBindResult(0, userMsg);
				if (LoginManager2.getInstance().emailRequired) {
					// Cleared before the switch, so the email screen is asked for only once.
					LoginManager2.getInstance().emailRequired = false;
					// Replaces this fragment inside the same dialog activity instead of closing
					// it.
					MainActivitys.getInstance().createFragmentForDialog("BindEmail");
				} else {
					context.finish();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(context, ResourceUtil.getLayout(context,
				"layout_fragment_band_account"), null);
		nameEdit = (EditText) getView("et_band_account_name_mu");
		pwdEdit = (EditText) getView("et_band_account_pwd_mu");
		bindBtn = (Button) getView("btn_band_account_submit_mu");
		closeBtn = (Button) getView("btn_band_account_close_mu");
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccount(nameEdit.getText().toString().trim(), pwdEdit.getText().toString());
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBindScreen();
			}
		});
		return view;
	}
}
