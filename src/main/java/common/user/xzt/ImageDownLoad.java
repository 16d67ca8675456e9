/*
 * Task that downloads the image named by the first execute argument in the background and then
 * shows it in the given ImageView; a failed download leaves the view unchanged.
 */
package common.user.xzt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cn.nortalix.cache.ImageGetForHttp;
import com.cn.nortalix.comm.MyAsyncTask;

/**
 * 下载图片并显示在 ImageView 上，execute(url)
 */
public class ImageDownLoad extends MyAsyncTask {
	ImageView imageView;
	/**
	 * Carries the downloaded image from the background step to onPostExecute.
	 */
	Bitmap bitmap;

	public ImageDownLoad(Activity activity, ImageView imageView) {
		super(activity);
		this.imageView = imageView;
	}

	@Override
	protected String doInBackground(String... params) {
		bitmap = ImageGetForHttp.downloadBitmap(params[0]);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
