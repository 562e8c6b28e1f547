/*
 * Declares three callbacks that take no arguments and return nothing; implementers supply each
 * one's handling.
 */
package com.google.unity.ads;

public interface ICloseAD {
  void onClickExit();
  void onClickCancel();
  void onClickAD();
}
