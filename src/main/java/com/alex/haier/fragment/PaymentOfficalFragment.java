/*
 * Offers the first payment type in PayManager's list as a one-tap option with its price, discount
 * and icon, plus buttons for more types and for back. onCreateView finds the views, then
 * onActivityCreated wires listeners and fills them. With no usable list the pay listener gets 2
 * and the activity closes. The main row selects prePayType through PayTypeSelector, back reports
 * 1, and "more" opens "paythirdAll". After filling, types 1 and 110 are removed from the shared
 * list, so the full list shows neither.
 */
package com.alex.haier.fragment;

import app.sdk.account.pay.select.PayTypeSelector;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.PayType;

import java.math.BigDecimal;

/**
 * 进入pay 页面
 */
public class PaymentOfficalFragment extends BaseFragment {
	public static String TAG = "officialpayment";
	public Button btn_pay_more_type_mu;
	public TextView eg_new_btn_one_pay;
	public RelativeLayout eg_new_one_pay;
	public Button eg_new_pre__sale;
	public View view;
	public ImageButton backBtn;
	public Activity mActivity;
	public Button btn_pre_price_mu;
	public Button btn_pay_price_sale_mu;
	public Button btn_pay_third_goodname_mu;
	public ImageButton imgbtn_paytype_mu;
	public View view_line_mu;
	/**
	 * Taken from payTypes index 0 in initviews, before any removal, and read later by the one-pay
	 * click.
	 */
	public PayType prePayType;

	private View getView(String id) {
		return view.findViewById(ResourceUtil.getId(mActivity, id));
	}

	private void initListeners() {
		btn_pay_more_type_mu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivitys.getInstance().createFragmentForDialog(
						"paythirdAll");

			}
		});
		eg_new_one_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type shown, kept before initviews removed types 1 and 110 from the list. The
				// id is turned into a string with "" +.
				PayTypeSelector.getInstance().selectPayType(
						""
								+ prePayType
										.getTypeId());
				context.finish();

			}
		});
		/**
		 * 返回 点击监听
		 */
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Result 1 is sent only when a listener is set. The activity closes either way.
				if (PayManager.getInstance().listener != null) {

					PayManager.getInstance().listener
							.onPayResult(1);
				}
				context.finish();

			}
		});

	}

	private void initviews() {

		if (PayManager.getInstance().payParams.get("payliststr") == null
				|| PayManager.getInstance().payParams.get("payliststr").equals(
						"not")
				|| PayManager.getInstance().payTypes == null
				|| PayManager.getInstance().payTypes.size() == 0) {
			SdkUtil.log(TAG,"not thirdpay list");
			PayManager.getInstance().listener.onPayResult(2);
			context.finish();
			return;

		} else {

			String price = PayManager.getInstance().payParams
					.get("pre_goods_price");
			// Index 0 is always the one shown. If it is type 1 or 110, it still shows here and is
			// only removed from the list afterward.
			prePayType = PayManager.getInstance().payTypes.get(0);
			// A discount of exactly 1 means full price, so the old price, the tag and the strike
			// line are hidden and the plain price is shown.
			if (prePayType.getDiscount() == 1) {
				btn_pre_price_mu.setVisibility(View.INVISIBLE);
				eg_new_pre__sale.setVisibility(View.INVISIBLE);
				view_line_mu.setVisibility(View.INVISIBLE);
				btn_pay_price_sale_mu.setText("$" + price);
			} else {
				// price must be a decimal string; a null or non-numeric value throws
				// NumberFormatException. Price "9.99" with discount 0.8 gives 7.992, and
				// ROUND_DOWN shows "$7.99". The discount is taken as its decimal text, so price
				// "100" with 0.57 shows "$57.00".
				BigDecimal bd1 = new BigDecimal(price);
				BigDecimal bd2 = BigDecimal.valueOf(prePayType.getDiscount());
				String sale = bd1.multiply(bd2).setScale(2,
						BigDecimal.ROUND_DOWN).toString();
				// Rounded to the nearest percent: 0.8 gives 80, so the tag reads "(20% OFF )".
				int salePercent = (int) Math.round(prePayType.getDiscount() * 100);
				btn_pre_price_mu.setVisibility(View.VISIBLE);
				eg_new_pre__sale.setVisibility(View.VISIBLE);
				view_line_mu.setVisibility(View.VISIBLE);
				eg_new_pre__sale.setText("(" + (100 - salePercent) + "% OFF )");
				btn_pre_price_mu.setText("$" + price);
				btn_pay_price_sale_mu.setText("$" + sale);
			}
			btn_pay_third_goodname_mu.setText(PayManager.getInstance().payParams
					.get("pre_goods_name"));
			// The icon loads in the background. It is set on the UI thread, and only while the
			// fragment is still attached.
			LoginManager.getInstance().loadImage(prePayType.images,
					new LoginManager.BitmapCallback() {
						@Override
						public void onResult(final Bitmap bitmap) {
							context.runOnUiThread(new Runnable() {
								public void run() {
									FragmentActivity activity = getActivity();
									if (!isAdded() || activity == null) {
										return;
									}

									imgbtn_paytype_mu
											.setBackground(new BitmapDrawable(
													getResources(), bitmap));
								}
							});

						}
					});

			eg_new_btn_one_pay.setText(prePayType.getPayname());
			// 从支付类型列表中移除类型 1 与 110
			int indexgooglepay = SdkUtil.findIndex(
					PayManager.getInstance().payTypes, 1);
			if (-1 != indexgooglepay) {
				PayManager.getInstance().payTypes.remove(indexgooglepay);

			}
			// This lookup runs on the list already shortened by the first removal, so its index
			// matches the current list.
			int indexgpa = SdkUtil.findIndex(
					PayManager.getInstance().payTypes, 110);
			if (-1 != indexgpa) {
				PayManager.getInstance().payTypes.remove(indexgpa);

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		initviews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(context,
				ResourceUtil.getLayout(context,
						"mulayout_fragemt_paythird"), null);
		mActivity = getActivity();
		backBtn = (ImageButton) getView("imgbtn_pay_choose_back_img");
		imgbtn_paytype_mu = (ImageButton) getView("imgbtn_paytype_mu");
		btn_pay_more_type_mu = (Button) getView("btn_pay_more_type_mu");
		btn_pre_price_mu = (Button) getView("btn_pre_price_mu");
		btn_pay_price_sale_mu = (Button) getView("btn_pay_price_sale_mu");
		btn_pay_third_goodname_mu = (Button) getView("btn_pay_third_goodname_mu");
		eg_new_btn_one_pay = (TextView) getView("eg_new_btn_one_pay");
		eg_new_pre__sale = (Button) getView("eg_new_pre__sale");
		eg_new_one_pay = (RelativeLayout) getView("eg_new_one_pay");
		view_line_mu = getView("view_line_mu");
		return view;
	}

}
