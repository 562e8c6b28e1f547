/*
 * Declares one callback that hands an account string to whatever implements this interface.
 */
package com.google.unity.ads;

public abstract interface UnityPhoneListener
{
  public abstract void onGetAccount(String account);
}
