/*
 * Serves as the base activity for the screens. onCreate removes the title bar and makes the window
 * full screen. The first focus change pads the content view so that a 480 by 320
 * density-independent area sits centred, and the padding is kept in protected fields for
 * subclasses.
 */
package com.midavan.robovation.icontroller.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BasicScreen extends Activity implements View.OnClickListener {
    boolean firstFocus = true;
    protected int paddingTop = 0;
    protected int paddingLeft = 0;

    @Override
    public void onClick(View v) {

    }

    /**
     * @details Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus makes the padding apply once; later focus changes leave it alone.
        if(firstFocus) {
	        firstFocus = false;
	        Resources resources = getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        // Example: 1280 pixels at density 2 gives (1280 - 960) / 2 = 160; screens narrower
	        // than 480 dp give a negative value.
	        paddingLeft = (int)((metrics.widthPixels - 480 * metrics.density) / 2f);
	        paddingTop = (int)((metrics.heightPixels - 320 * metrics.density) / 2f);
	        ViewGroup group = (ViewGroup)this.findViewById(android.R.id.content);
			// A screen without a content view, such as AboutSCN, has no child to pad.
			View view = group.getChildAt(0);
			if(view != null)
				view.setPadding(paddingLeft, paddingTop, 0, 0);
        }
    }

}
