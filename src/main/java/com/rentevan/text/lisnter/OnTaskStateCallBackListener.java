/*
 * Callback that hands its implementer a single boolean done state.
 */
package com.rentevan.text.lisnter;

public interface OnTaskStateCallBackListener {

	void onIsState(boolean isDone);
}
