/*
 * Fetches a friend's profile as JSON and shows it in a dialog. The dialog offers a send-message
 * button that opens MyMsgContent and a close button. show() starts the request. The response
 * callback fills the dialog's text views and then wires both buttons through one shared listener
 * class. That class dispatches on the view id, and the object each listener carries must match the
 * button it is attached to.
 */
package common.user.xzt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortalix.R;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

import ui.user.xzt.MyMsgContent;

public class ShowUserInfo {
	Activity c;
	/**
	 * Set by show() and read back in the response callback, so the callback uses whichever id the
	 * most recent show() call stored.
	 */
	String friendId;

	public ShowUserInfo(Activity c) {
		this.c = c;
	}

	/**
	 * The request runs asynchronously, and nothing is displayed until the success callback fires.
	 * auth and uid go into the query string together with the friend id.
	 */
	public void show(String friendId, String auth, String uid) {
		this.friendId = friendId;
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.forum.example/m.php?m=center/myfriendinfo&auth=" + auth
				+ "&uid=" + uid + "&friendid=" + friendId,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						String result = response.toString();
						Dialog dialog = new Dialog(c, R.style.Dialog);
						View dialogView = LayoutInflater.from(c).inflate(
								R.layout.dialog_friend_info, null);
						TextView friendName = (TextView) dialogView
								.findViewById(R.id.friend_name);
						TextView friendInfo1 = (TextView) dialogView
								.findViewById(R.id.friend_info_1);
						TextView friendInfo2 = (TextView) dialogView
								.findViewById(R.id.friend_info_2);
						Button sendMsg = (Button) dialogView
								.findViewById(R.id.send_msg);
						Button abClose = (Button) dialogView
								.findViewById(R.id.ab_close);
						// Each getString throws JSONException if its key is missing. The catch
						// then leaves the remaining views empty, and the dialog is still wired and
						// shown below.
						try {
							JSONObject jo = new JSONObject(result);
							friendName.setText(jo.getString("username"));
							friendInfo1
									.setText(Html
											.fromHtml("<font color='#666666'><big>\t姓名:\t"
													+ jo.getString("realname")
													+ "</big></font><br><font color='#ffffff'><small>1</small></font><br><font color='#666666'><big>\t通宝:\t"
													+ jo.getString("extcredits1")
													+ "</big></font><br><font color='#ffffff'><small>1</small></font><br><font color='#666666'><big>\t威望:\t"
													+ jo.getString("extcredits2")
													+ "</big></font>"));
							friendInfo2
									.setText(Html
											.fromHtml("<font color='#666666'><big>\t毛戈:\t"
													+ jo.getString("extcredits3")
													+ "</big></font><br><font color='#ffffff'><small>1</small></font><br><font color='#666666'><big>\t好友:\t"
													+ jo.getString("friends")
													+ "</big></font><br><font color='#ffffff'><small>1</small></font><br><font color='#666666'><big>\t发帖:\t"
													+ jo.getString("threads")
													+ "</big></font>"));

						} catch (Exception e) {
							e.printStackTrace();
						}
						// The send button needs both the friend id and the dialog, so they travel
						// together in one map. The "firendId" key must match the lookup in
						// _sendMsg.
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("firendId", ShowUserInfo.this.friendId);
						hm.put("ab", dialog);
						sendMsg.setOnClickListener(new BtnOnClickListener(hm));
						// The close button carries the bare Dialog, which _close casts directly.
						abClose.setOnClickListener(new BtnOnClickListener(dialog));
						dialog.setContentView(dialogView);
						dialog.show();

					}

				});
	}

	class BtnOnClickListener implements View.OnClickListener {

		Object obj;

		BtnOnClickListener(Object obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			// The switch relies on obj matching the button: a HashMap for send_msg and a Dialog
			// for ab_close. Any other pairing throws ClassCastException in the cast.
			switch (v.getId()) {
			case R.id.send_msg:
				_sendMsg(obj);
				break;
			case R.id.ab_close:
				_close(obj);
				break;
			default:
				break;
			}
		}
	}

	private void _close(Object obj) {
		Dialog dialog = (Dialog) obj;
		dialog.cancel();
	}

	private void _sendMsg(Object obj) {
		HashMap<String, Object> hm = (HashMap<String, Object>) obj;
		String friendId = (String) hm.get("firendId");
		Dialog dialog = (Dialog) hm.get("ab");
		// MyMsgContent reads msgfromid as the conversation partner and msgfrom as its daterange,
		// so this opens the chat with the friend and passes daterange "2".
		Intent i = new Intent(c, MyMsgContent.class);
		i.putExtra("msgfromid", friendId);
		i.putExtra("msgfrom", "2");
		// The dialog is cancelled before the new activity starts, so it does not stay over the
		// profile screen when the user returns.
		dialog.cancel();
		c.startActivity(i);
	}
}
