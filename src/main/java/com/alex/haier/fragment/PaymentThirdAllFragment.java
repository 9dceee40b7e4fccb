/*
 * Lists every entry in PayManager's shared payTypes list, selects the tapped one through
 * PayTypeSelector, then closes the activity. onCreateView finds the back button and ListView, and
 * onActivityCreated wires listeners before setting the adapter. With no usable list the pay
 * listener gets 2 and the activity closes. Back returns to the "paythirdone" screen instead of
 * closing.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.PayType;

import java.util.ArrayList;

/**
 * 支付所有集合的选择
 */
public class PaymentThirdAllFragment extends BaseFragment {
	public static String TAG = "PaymentAll";
	public View view;
	public ImageButton backBtn;
	public ListView lv_list_all_third_pay_mu;
	/**
	 * Holds the payTypes list object itself, so entries removed by other screens before this one
	 * are missing here too.
	 */
	public ArrayList<PayType> list;
	public Activity mActivity;

	private View getView(String id) {
		return view.findViewById(ResourceUtil.getId(mActivity, id));
	}

	private void initListeners() {
		lv_list_all_third_pay_mu
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						SdkUtil.log(TAG,"onItemClick-------------------------");

						// A position maps straight to payTypes because the adapter shows that same
						// list in order. The type id is passed as text.
						PayTypeSelector.getInstance()
								.selectPayType(
										""
												+ PayManager.getInstance().payTypes
														.get(position).getTypeId());
						context.finish();

					}
				});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivitys.getInstance().createFragmentForDialog(
						"paythirdone");
			}
		});

	}

	private void initViews() {
		// Read before the check, so a null list is caught by the same test as an empty one.
		list = PayManager.getInstance().payTypes;
		String payListString = PayManager.getInstance().payParams.get("payliststr");
		if (payListString == null || payListString.equals("not") || null == list
				|| 0 == list.size()) {
			SdkUtil.log(TAG,"not thirdpay list");
			PayManager.getInstance().listener.onPayResult(2);
			context.finish();
			return;

		} else {
			lv_list_all_third_pay_mu.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {

					return list.size();
				}

				@Override
				public Object getItem(int position) {
					// Rows are read by position from list in getView, and from payTypes in the
					// click handler, not through getItem.
					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Each call inflates a fresh row and ignores convertView, so every row starts
					// from the layout's default visibility before the sale views are set.
					View view = View.inflate(context, ResourceUtil.getLayout(
							context, "gugeitems_pay_type"), null);
					final ImageView payTypeImage = view
							.findViewById(ResourceUtil.getId(context,
									"imgbtn_paytype_mu"));
					ImageView saleImage = view
							.findViewById(ResourceUtil.getId(context,
									"imgbtn_paytype_sale_mu"));
					TextView payNameText = view
							.findViewById(ResourceUtil.getId(context,
									"eg_new_btn_one_pay"));
					TextView saleText = view
							.findViewById(ResourceUtil.getId(context,
									"tv_sale_now_mu"));

					PayType payType = list.get(position);
					// A discount of exactly 1 is full price, so the sale text and badge are
					// hidden.
					if (payType.getDiscount() == 1) {
						saleText.setVisibility(View.INVISIBLE);
						saleImage.setVisibility(View.INVISIBLE);
					} else {
						saleText.setVisibility(View.VISIBLE);
						saleImage.setVisibility(View.VISIBLE);
						// Discount 0.75 rounds to 75, so the label reads "25% OFF". The rounding
						// keeps values such as 0.57 from truncating to 56.
						int salePercent = (int) Math.round(payType.getDiscount() * 100);
						saleText.setText((100 - salePercent) + "% OFF");

					}
					LoginManager.getInstance().loadImage(payType.images,
							new LoginManager.BitmapCallback() {
								@Override
								public void onResult(final Bitmap bitmap) {
									// The icon arrives from a background load. It is set on the UI
									// thread, and only if the fragment is still attached.
									context.runOnUiThread(new Runnable() {
										public void run() {
											FragmentActivity activity = getActivity();
											if (!isAdded() || activity == null) {
												return;
											}

											payTypeImage
													.setBackground(new BitmapDrawable(
															getResources(),
															bitmap));
										}
									});

								}
							});

					payNameText.setText(payType.getPayname());
					return view;
				}
			});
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
		view = View
				.inflate(
						context,
						ResourceUtil
								.getLayout(context,
										"mulayout_fragment_pay_all_chose_types"),
						null);
		mActivity = getActivity();
		backBtn = (ImageButton) getView("imgbtn_pay_choose_back_img");
		lv_list_all_third_pay_mu = (ListView) getView("lv_list_all_third_pay_mu");
		return view;
	}

}
