/*
 * Robolectric tests start SEAPaymentSel with a "payinfo" JSON extra and an "OnlyUseMOLPay" string,
 * then press its buttons and check which buttons are visible, the result it finishes with and what
 * the payment and tracking stubs log. The Google button finishes at once with RESULT_CANCELED and
 * the payinfo unchanged. The two MOL buttons go through the MOLPayment stub, which answers on the
 * main looper, so click idles the looper after each press. An unpaid answer shows a toast and
 * leaves the activity open. A paid answer logs a purchase and closes with 202 a second later, or
 * at once on Back.
 */
package com.belrevex.shenqusea;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mol.payment.MOLPayment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SEAPaymentSelTest
{
	/**
	 * money, currencySym and productNum feed the price text, and money also gives the MOL amount
	 * (1999) and the purchase value.
	 */
	private static final String PAYINFO = "{\"productId\":\"p1\",\"userId\":\"42\",\"username\":\"u1\",\"serverId\":\"7\","
			+ "\"money\":\"19.99\",\"currencySym\":\"USD\",\"productNum\":\"100\"}";

	@After
	public void tearDown()
	{
		// The paid flag is static and outlives the test, so it is set back to unpaid for the tests
		// that follow.
		MOLPayment.answerPaidForTest(false);
	}

	private SEAPaymentSel start(String onlyUseMOLPay)
	{
		// The option is passed as the string "true" or "false", not a boolean.
		Intent intent = new Intent().putExtra("OnlyUseMOLPay", onlyUseMOLPay).putExtra("payinfo", PAYINFO);
		return Robolectric.buildActivity(SEAPaymentSel.class, intent).setup().get();
	}

	private SEAPaymentSel click(SEAPaymentSel activity, int button)
	{
		activity.findViewById(button).performClick();
		// Running the queued tasks delivers the stub's posted answer before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static List<String> logs(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}

	@Test
	public void showsPriceAndGoogleReturnsCanceledWithPayinfo()
	{
		SEAPaymentSel activity = start("false");
		assertEquals("Pay USD 19.99 for 100 Balens", ((TextView) activity.findViewById(R.id.txtPayInfo)).getText().toString());
		// With the option "false", Google stays and the direct (PIN) MOL button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.imgBtnMolDirect).getVisibility());
		click(activity, R.id.imgBtnGoogle);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The payinfo comes back unchanged in the result intent.
		assertEquals(PAYINFO, shadowOf(activity).getResultIntent().getStringExtra("payinfo"));
	}

	@Test
	public void onlyUseMolPayHidesGoogle()
	{
		assertEquals(View.GONE, start("true").findViewById(R.id.imgBtnGoogle).getVisibility());
	}

	@Test
	public void unpaidMolShowsResultInfoAndStaysOpen()
	{
		SEAPaymentSel activity = start("false");
		// The PIN button is hidden, but its listener is set: performClick reaches it.
		for (int button : new int[] { R.id.imgBtnMolNormal, R.id.imgBtnMolDirect })
		{
			click(activity, button);
			// The toast text is the stub's resultInfo for an unpaid answer.
			assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
		}
		assertEquals(2, ShadowToast.shownToastCount());
		// 0 is onCreate's setTestMode.
		List<String> mol = logs("mol");
		// Normal goes to walletPay, with "19.99" as 1999 hundredths. Keys are logged in name
		// order, so amount comes before currencyCode, and startsWith allows the keys that follow.
		assertTrue(mol.toString(), mol.get(1).startsWith("walletPay amount=1999 currencyCode=USD"));
		// Direct goes to pinPay, and since no key sorts before currencyCode, no amount is sent.
		assertTrue(mol.toString(), mol.get(2).startsWith("pinPay currencyCode=USD"));
	}

	@Test
	public void paidMolTracksPurchaseAndClosesWith202ASecondLater()
	{
		MOLPayment.answerPaidForTest(true);
		for (int button : new int[] { R.id.imgBtnMolNormal, R.id.imgBtnMolDirect })
		{
			// Clearing the log each pass keeps the appsflyer list to this pass alone.
			ShadowLog.reset();
			SEAPaymentSel activity = click(start("false"), button);
			// The currency is set before the event, and the event logs the currency the stub
			// stored.
			assertEquals("[setCurrencyCode USD, sendTrackingWithEvent purchase 19.99 USD]", logs("appsflyer").toString());
			assertFalse(activity.isFinishing());
			// One second of fake time lets the delayed close run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(activity.isFinishing());
			assertEquals(202, shadowOf(activity).getResultCode());
		}
	}

	@Test
	public void backClosesWith202AndDropsPendingSuccessClose()
	{
		MOLPayment.answerPaidForTest(true);
		SEAPaymentSel activity = click(start("false"), R.id.imgBtnMolNormal);
		// After a paid answer a task is still queued: the pending close.
		assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(202, shadowOf(activity).getResultCode());
		// Nothing is left queued, so Back removed the delayed close rather than leaving it to
		// finish the activity again.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
