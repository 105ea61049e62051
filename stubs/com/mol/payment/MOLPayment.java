package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.TreeSet;

/**
 * Stand-in for the MOL payment SDK, a billing service (not the real library): it logs each request
 * under "mol" and answers unpaid on the main thread; only a test's own call to answerPaidForTest
 * makes it answer paid ("A10000").
 */
public class MOLPayment
{
	private static boolean sAnswerPaid = false;

	public MOLPayment(Context context, String secretKey, String applicationCode)
	{
	}

	public static void setTestMode(boolean testMode)
	{
		Log.i("mol", "setTestMode " + testMode);
	}

	/**
	 * For tests only; the app never calls it.
	 */
	public static void answerPaidForTest(boolean paid)
	{
		sAnswerPaid = paid;
	}

	public void walletPay(Activity activity, Bundle request, PaymentListener listener)
	{
		pay("walletPay", request, listener);
	}

	public void pinPay(Activity activity, Bundle request, PaymentListener listener)
	{
		pay("pinPay", request, listener);
	}

	private void pay(String route, Bundle request, final PaymentListener listener)
	{
		StringBuilder text = new StringBuilder(route);
		for (String key : new TreeSet<String>(request.keySet()))
			text.append(' ').append(key).append('=').append(request.get(key));
		Log.i("mol", text.toString());
		final Bundle result = new Bundle();
		result.putString("result", sAnswerPaid ? "A10000" : "UNPAID");
		result.putString("resultInfo", sAnswerPaid ? "Payment completed" : "Payment not completed");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBack(0, result);
			}
		});
	}
}
