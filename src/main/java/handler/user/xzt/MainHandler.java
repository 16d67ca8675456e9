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
		if (msg.arg1 == 1) {
			UserCenter.CallBack cb = (UserCenter.CallBack) msg.obj;
			cb.execute();
		} else if (msg.arg1 == 2) {
			UserCenter.CallBack cb = (UserCenter.CallBack) msg.obj;
			cb.execute();
		} else {
			UserCenter.CallBack cb = (UserCenter.CallBack) msg.obj;
			cb.execute();
		}
	}

}
