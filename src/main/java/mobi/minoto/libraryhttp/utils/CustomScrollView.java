package mobi.minoto.libraryhttp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling by touch can be switched off (setEnableScrolling(false)), for
 * example while a full-screen player covers it.
 */
public class CustomScrollView extends ScrollView {

	private boolean enableScrolling = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScrolling(boolean enableScrolling) {
		this.enableScrolling = enableScrolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableScrolling) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableScrolling) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
