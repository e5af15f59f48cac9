/*
 * Wraps a Crosswalk XWalkView as a WebViewComponent. setup installs resource and UI clients that
 * point back at this view. loadHtml clears the loaded flag, which WebResourceClient sets again
 * when the page finishes. Scroll changes go to the registered listener, and animated scrolls run
 * through one ObjectAnimator that is cancelled before a new animation, a load or a clear.
 */
package app.webview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.sil.app.android.common.components.WebViewComponent;
import org.sil.app.android.common.components.WebViewListener;
import org.xwalk.core.XWalkView;

public class ScrollableWebView extends XWalkView implements WebViewComponent {
    /**
     * Set by setup and null until then; onScrollChanged skips it while null.
     */
    WebViewListener callback = null;
    /**
     * Cleared by loadHtml, set by WebResourceClient.onLoadFinished, and read by isLoaded.
     */
    boolean loaded = false;
    
    // Holds the object animator for smooth scrolling
    private ObjectAnimator scrollAnimator = null;
	
	public ScrollableWebView(Context context) {
		super(context);
	}

    @Override
    public void destroyView() {
    		onDestroy();
    }

	@Override
	@SuppressLint("NewApi")
	public void scrollToPosition(int yScrollPos, boolean smart) {
		// Animate the scroll ourselves with an ObjectAnimator on "scrollY"
		if (smart && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Log.i("XWalkView", "Animated scroll to Y position: " + yScrollPos);
			int currPos = getScrollYPosition();
		    
			// Cancel any existing animation
		    cancelScrollAnimation();
			// Drives the "scrollY" property, through setScrollY, from the current offset to the
			// target over 800 ms; other calls take the immediate scrollTo path.
			scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", new int[] {currPos, yScrollPos});
			scrollAnimator.setDuration(800);
			scrollAnimator.start();
		} else {
			Log.i("XWalkView", "Non-animated scroll to Y position: " + yScrollPos);
			scrollTo(0, yScrollPos);
		}
	}

	@Override
	public void loadHtml(String url) {
		loaded = false;
		cancelScrollAnimation();
        super.load("file://" + "/android_asset/", url);
    }

    @Override
    public void setup(WebViewListener callback) {
        this.callback = callback;
        // Both clients reach the listener through this view, so setup has to run before a page
        // finishes loading or a link is followed.
        this.setResourceClient(new WebResourceClient(this, this));
        this.setUIClient(new WebUiClient(this, this));
    }

	@Override
	public void setupWithJavascriptInterface(WebViewListener cb, Activity activity, Object interfaceObj,
													String interfaceName) {
        // The listener and clients are installed first, then interfaceObj is exposed to page
        // scripts under interfaceName.
        setup(cb);
        this.addJavascriptInterface(interfaceObj, interfaceName);
	}

	@Override
	public void disableLongClick() {
		setOnLongClickListener(new ConsumeLongClickListener(this));
	}

	@Override
	public void runJavascript(String code) {
        // A null result callback means the script's return value is discarded.
        this.evaluateJavascript(code, null);
	}
	
    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void clear() {
    		cancelScrollAnimation();
        // Loads empty content, so isLoaded stays false until that empty page finishes.
        loadHtml("");
    }

	@Override
	public void disableOverScroll() {
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public void freeMemory() {
	}

	@Override
	public void trimMemory() {
	}

	@Override
	public float getScale() {
		// Presumably 0.5 is ldpi; 1 is mdpi; 1.5 is hdpi; 2 is xhdpi; 3 is xxhdpi; 4 is xxxhdpi
		return getResources().getDisplayMetrics().density;
	}

	@Override
	public int getScrollYPosition() {
		// The same offset serves as the start value of an animated scroll.
		return computeVerticalScrollOffset();
	}

	@Override
	public void loadUrl(String url) {
		// No content is given, so the page at the URL itself is loaded.
		load(url, null);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback != null) {
        	callback.onScrollChanged();
        }
    }

	@Override
	public void setAllowFullScreen(boolean val) {
	}

	@Override
	public void setBackgroundColor(int val) {
        super.setBackgroundColor(val);
	}

	@Override
	public void setFullyZoomedOut(boolean val) {
	}

	@Override
	public void setScrollbarFadingEnabled(boolean val) {
		super.setScrollbarFadingEnabled(val);
	}

	/**
	 * The animator is cancelled only on API 16 and up, the only level where scrollToPosition
	 * creates one; the reference is dropped either way.
	 */
	private void cancelScrollAnimation()
	{
		if (scrollAnimator != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				scrollAnimator.cancel();
			}
			scrollAnimator = null;
		}
	}
}
