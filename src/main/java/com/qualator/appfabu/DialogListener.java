/*
 * Single-method callback that passes one Object to its implementer.
 */
package com.qualator.appfabu;

/**
 * 对话框回调
 *
 */
public interface DialogListener {
	
	void refreshActivity(Object object);
}
