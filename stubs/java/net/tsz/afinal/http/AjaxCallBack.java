// Stand-in for the afinal library's AjaxCallBack (net.tsz.afinal.http), which no package
// registry serves: the callback FinalHttp.get hands the response body to, on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/**
	 * Only onSuccess exists here; afinal's AjaxCallBack also has onFailure, among others.
	 */
	public void onSuccess(T t) {
	}
}
