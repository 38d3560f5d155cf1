/*
 * Callback pair a dialog invokes when its confirm or cancel button fires.
 */
package com.zalnevan.client;

public abstract class DialogListener {
	public abstract void onConfirm();

	public abstract void onCancel();
}
