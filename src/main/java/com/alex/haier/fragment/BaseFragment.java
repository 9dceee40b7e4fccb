/*
 * Base for the SDK's account and payment fragments, holding the host activity, its resources and
 * shared login and bind helpers. onCreate stores the activity in context, which subclasses use
 * from onCreateView onward. Facebook and Google logins report to mFastLoginCallback. On success it
 * calls notifyFastLoginByFragment, which turns auto-login on, sets the login type from
 * thirdAccountType, closes the activity and sends the result through LoginManager2. Registrations
 * end in regAccDone, which saves the account to history and reports login type 0.
 */
package com.alex.haier.fragment;

import app.account.flow.AccountHistory;
import app.account.flow.BindManager;
import app.account.flow.GuestBindManager;
import app.account.flow.LoginManager;
import app.account.flow.LoginManager2;
import app.util.DialogHelper;
import app.util.ErrorMapper;
import app.util.ResourceUtil;
import app.util.SdkUtil;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserMsg;
import com.alex.haier.external.google.Gp;
import com.alex.haier.instance.InstanceHelper;
import com.alex.haier.listeners.OurUseCallback;

/**
 * 基类fragment 提取些许公共方法
 */
public class BaseFragment extends Fragment {
	/**
	 * 上下文
	 */
	public Activity context;
	/**
	 * 资源
	 */
	public Resources res;
	public static String TAG = BaseFragment.class.getSimpleName();
	/**
	 * 第三方登陆回调先提取
	 */
	public OurUseCallback.LoginCallback mFastLoginCallback = new OurUseCallback.LoginCallback() {

		// Code 0 is success and code 2 shows a "try again" toast. Any other code turns auto-login
		// off, restarts login through InstanceHelper, and shows the mapped error if an activity is
		// still held.
		@Override
		public void onLoginResult(int code, final UserMsg userMsg) {
			SdkUtil.log(TAG,TAG + "loginInUI:code=" + code);
			DialogHelper.dismissLoading(context);

			if (code == 0) {

				// For thirdAccountType "4", Gp access is revoked once the login has succeeded,
				// before the result is passed on.
				if (userMsg.thirdAccountType.equals("4")) {
					Gp.getInstance().revokeAccess();
				}
				/**
				 * 为各个登陆统一提取通知
				 */
				BaseFragment.this.notifyFastLoginByFragment(code, userMsg);

			} else if (code == 2) {

				DialogHelper.showToast(context, ResourceUtil.getString(
						context, "login_failure_please_try_again_mu"));


			} else {
				LoginManager2.getInstance().setAutoLogin(false);
				InstanceHelper.getInstance().login();
				// context is null when no activity was attached in onCreate, so the toast is
				// skipped.
				if(context!=null) {
					DialogHelper.showToast(context,
							ErrorMapper.getMessage(context, code));
				}
			}
		}
	};
	/**
	 * 
	 * description: 用于访客绑定第三方账号 记录绑定信息
	 */
	public void newBindInfoByVistorBound(String type, UserMsg fastLoginUserMsg) {
		// The existing bindInfo is reused when present. Putting the same type again replaces the
		// name stored for it.
		BindInfo bindInfo = GuestBindManager.getInstance().bindInfo;
		if (bindInfo == null) {
			bindInfo = new BindInfo();
		}

		bindInfo.getMaps().put(type, fastLoginUserMsg.name);
		// Stored back so a newly created BindInfo becomes the shared one for later bindings.
		GuestBindManager.getInstance().bindInfo = bindInfo;

	}

	/**
	 * 公共的 第三方登陆回调 的 通知方法
	 */
	public void notifyFastLoginByFragment(int code, UserMsg userMsg) {

		LoginManager2.getInstance().setAutoLogin(true);
		// thirdAccountType must be a numeric string, or Integer.valueOf throws
		// NumberFormatException before anything is reported.
		LoginManager2.getInstance().setLoginType(
				Integer.valueOf(userMsg.thirdAccountType));
		// The activity is closed before LoginManager2 is notified of the result.
		context.finish();
		LoginManager2.getInstance().notifyLoginDone(code, userMsg);

	}

	/**
	 * Closing a bind screen: the game hears code 1 when it asked to bind, else the login is
	 * cancelled.
	 */
	public void closeBindScreen() {
		context.finish();
		LoginManager2.getInstance().emailRequired = false;
		if (LoginManager2.getInstance().forceBind) {
			BindManager.getInstance().notifyBindResult(1, null);
		} else {
			InstanceHelper.getInstance().setUserCancelCallback();
		}
	}

	/**
	 * 支持 Facebook登陆
	 */
	public void fbLogin() {
		LoginManager.getInstance().loginWithFacebook(mFastLoginCallback);
	}

	/**
	 * 支持 google登陆
	 */
	public void gpLogin() {
		LoginManager.getInstance().loginWithGoogle(mFastLoginCallback);
	}

	/**
	 * 正常账号注册完成回调
	 */
	public void regAccDone(String account, String password, int result,
			UserMsg userMsg) {
		saveAccount(account, password);

		// Notify login result
		LoginManager2.getInstance().setAutoLogin(true);
		// Type 0 marks an account and password login, unlike notifyFastLoginByFragment, which
		// takes the type from thirdAccountType.
		LoginManager2.getInstance().setLoginType(0);
		LoginManager2.getInstance().notifyLoginDone(result, userMsg);
	}

	/**
	 * Adds the account to the local history, first, for the next automatic login.
	 */
	public void saveAccount(String account, String password) {
		// The entry keeps two encrypted values, one of the password followed by the account and
		// one of the password alone, with "0" as its last field.
		AccountHistory.AccountEntry newEntry = new AccountHistory.AccountEntry(account,
				SdkUtil.encrypt(password + account),
				SdkUtil.encrypt(password), "0");
		AccountHistory.getInstance().add(newEntry);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SdkUtil.log(TAG, "--->onActivityCreated");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkUtil.log(TAG, "--->onCreate");
		context = getActivity();
		// getActivity() is null when the fragment is not attached, and res is then left null.
		if (context != null) {
			res = context.getResources();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SdkUtil.log(TAG, "--->onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
