/*
 * Shows the demo layout; super.onCreate runs first so the title bar is removed before the content
 * is set.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Bundle;

import com.midavan.robovation.icontroller.LayoutIds;

public class DemoSCN extends BasicScreen {

    private static boolean launched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutDemo);
    }

}
