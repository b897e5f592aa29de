/*
 * Reports whether initialization finished or failed, with a failure code and message.
 */
package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyUiListener {

	public void initDiyCompleted();
	public void initDiyFailed(int code, String msg);
}
