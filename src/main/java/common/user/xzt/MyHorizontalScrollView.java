/*
 * A HorizontalScrollView subclass that adds nothing: its one constructor, the one layout inflation
 * uses, passes straight to the superclass.
 */
package common.user.xzt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 活动页顶部可横向滚动的分类栏
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
