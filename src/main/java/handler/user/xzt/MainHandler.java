package handler.user.xzt;

import android.os.Handler;
import android.os.Message;

import ui.user.xzt.UserCenter;

/**
 * 主界面UI更新器
 */
public class MainHandler extends Handler {
	@Override
	public void handleMessage(Message msgs) {
		super.handleMessage(msgs);
		if (msgs.arg1 == 1) {
			UserCenter.CallBack cb = (UserCenter.CallBack) msgs.obj;
			cb.execute();
		} else if (msgs.arg1 == 2) {
			UserCenter.CallBack cb = (UserCenter.CallBack) msgs.obj;
			cb.execute();
		} else {
			UserCenter.CallBack cb = (UserCenter.CallBack) msgs.obj;
			cb.execute();
		}
	}

}
