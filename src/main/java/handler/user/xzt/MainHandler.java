/*
 * Runs UserCenter.CallBack objects posted in msg.obj on this handler's looper. A message with any
 * other obj type throws ClassCastException.
 */
package handler.user.xzt;

import android.os.Handler;
import android.os.Message;

import ui.user.xzt.UserCenter;

/**
 * 主界面UI更新器
 */
public class MainHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		((UserCenter.CallBack) msg.obj).execute();
	}

}
