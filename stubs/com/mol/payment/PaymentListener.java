package com.mol.payment;

import android.os.Bundle;

/**
 * Stand-in for the MOL payment SDK (not the real library).
 */
public interface PaymentListener
{
	void onBack(int requestCode, Bundle result);
}
