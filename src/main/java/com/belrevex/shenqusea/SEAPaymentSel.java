/*
 * Lets the user choose how to pay for an item described by a JSON string in the launching Intent.
 * onCreate parses that JSON into fields, fills the price and amount into the on-screen text, and
 * wires three buttons. One button returns RESULT_CANCELED with the original JSON, and the other
 * two start a MOLPayment wallet or PIN payment. A successful payment logs an AppsFlyer purchase
 * event, and a second later normalBackRun finishes the screen with result 202. The PIN button is
 * hidden in onCreate.
 */
package com.belrevex.shenqusea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.Random;

public class SEAPaymentSel extends Activity {
	
	private static final String Secret_Key = "YOUR_SECRET_KEY";
	private static final String Application_Code = "YOUR_APPLICATION_CODE";

	private String payParm = "";
	private String productId = "";
	private String userId = "";
	private String userName = "";
	private String serverId = "";
	private String money = "";
	private String currencySym = "";
	private String productNum = "";
	private String customerid = "";
	
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.seapayment_sel);
		
		ImageButton imgGoogle = (ImageButton) findViewById(R.id.imgBtnGoogle);
		ImageButton imgMolNormal = (ImageButton) findViewById(R.id.imgBtnMolNormal);
		ImageButton imgMolDirect = (ImageButton) findViewById(R.id.imgBtnMolDirect);
		
		imgGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGooglePay();
			}
		});
		imgMolNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onWalletPay();
			}
		});
		imgMolDirect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPinPay();
			}
		});
		
		imgMolDirect.setVisibility(View.GONE);

		TextView txtvPay = (TextView) findViewById(R.id.txtPayInfo);

		// getStringExtra returns null for a missing extra, so the Intent must carry OnlyUseMOLPay;
		// only the exact string "true" hides the first button.
		String sUseMOLPay = getIntent().getStringExtra("OnlyUseMOLPay");
		if (sUseMOLPay.equals("true")) {
			imgGoogle.setVisibility(View.GONE);
		}
		payParm = getIntent().getStringExtra("payinfo");
		JSONObject jo = JSONObject.parseObject(payParm);
		productId = jo.getString("productId");
		userId = jo.getString("userId");
		userName = jo.getString("username");
		serverId = jo.getString("serverId");
		money = jo.getString("money");
		currencySym = jo.getString("currencySym");
		productNum = jo.getString("productNum");

		// Example: userId 42, username bob and serverId 3 give 42|bob|3|android.
		customerid = String.format("%s|%s|%s|android", userId, userName,
				serverId);
		
		// The layout text is a template: [money] becomes the currency symbol, a space and the
		// amount, and [balens] becomes productNum.
		String sPayDes = txtvPay.getText().toString();
		sPayDes = sPayDes.replace("[money]", currencySym+" "+money);
		sPayDes = sPayDes.replace("[balens]", productNum);
		txtvPay.setText(sPayDes);
		
		MOLPayment.setTestMode(false);
	}
	
	/**
	 * Pays nothing here: it hands back RESULT_CANCELED with the unchanged payinfo JSON, which
	 * differs from the 202 that normalBackRun returns.
	 */
	private void onGooglePay()
	{
		Intent retData = new Intent();
	   	retData.putExtra("payinfo", payParm);
		setResult(RESULT_CANCELED, retData);
		finish();
		overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_up);
	}
	
	private void onPinPay(){
		MOLPayment molPayment = new MOLPayment(this, Secret_Key,
				Application_Code);

		Bundle bundle = new Bundle();
		// Gives productId, a bar and userId, followed directly by the current milliseconds and a
		// random int (which can be negative, adding a minus sign), so each attempt gets a
		// different ID.
		bundle.putString("referenceId", productId + "|" + userId
				+ System.currentTimeMillis() + new Random().nextInt());
		bundle.putString("currencyCode", currencySym);
		bundle.putString("description", "Balens " + productNum);
		bundle.putString("customerId", customerid);

		try {
			// Only the result code A10000 counts as success; any other code shows resultInfo in a
			// toast and leaves the screen open for another choice.
			molPayment.pinPay(this, bundle, new PaymentListener() {
				@Override
				public void onBack(int requestCode, Bundle result) {
					if ("A10000".equals(result.getString("result"))) {
						AppsFlyerLib.setCurrencyCode(currencySym);
						AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "purchase", money);
						// Finishes one second later; pressing Back in that second removes this
						// pending run and runs it at once, so the screen finishes only once.
						handler.postDelayed(normalBackRun, 1000);
					} else {
						Toast.makeText(SEAPaymentSel.this,
								result.getString("resultInfo"),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	private void onWalletPay(){
		MOLPayment molPayment = new MOLPayment(this, Secret_Key,
				Application_Code);

		Bundle bundle = new Bundle();
		bundle.putString("referenceId", productId + "|" + userId
				+ System.currentTimeMillis() + new Random().nextInt());
		// Converts major to minor currency units, rounded to the nearest cent, so "19.99" becomes
		// 1999. money must parse as a float, and a parse error here is thrown before the try block.
		bundle.putLong("amount", Math.round(Float.valueOf(money) * 100)); // 单位：分
		bundle.putString("currencyCode", currencySym);
		bundle.putString("description", "Balens " + productNum);
		bundle.putString("customerId", customerid);

		try {
			molPayment.walletPay(this, bundle, new PaymentListener() {
				@Override
				public void onBack(int requestCode, Bundle result) {
					if ("A10000".equals(result.getString("result"))) {
						AppsFlyerLib.setCurrencyCode(currencySym);
						AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "purchase", money);
						handler.postDelayed(normalBackRun, 1000);
					} else {
						Toast.makeText(SEAPaymentSel.this,
								result.getString("resultInfo"),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Ends the screen with result 202 both after a successful MOL payment and on Back, so that
	 * code alone doesn't show whether a payment happened.
	 */
	private Runnable normalBackRun = new Runnable() {
		public void run() {
			setResult(202);
			finish();
			overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_up);
		}
	};
	
	/**
	 * Removing the callback first stops a queued run from finishing a second time after this
	 * direct call, and Back always returns 202 rather than the default result.
	 */
	@Override
	public void onBackPressed() {
		if (handler != null) {
			handler.removeCallbacks(normalBackRun);
		}
		normalBackRun.run();
	}
}
