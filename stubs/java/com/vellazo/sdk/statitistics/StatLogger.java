// Stand-in for the statistics SDK's StatLogger, which no package registry serves: log(msg)
// writes msg to the Android log under the tag "GFAgent".
package com.vellazo.sdk.statitistics;

import android.util.Log;

final class StatLogger {

	static void log(String msg) {
		Log.d("GFAgent", msg);
	}
}
