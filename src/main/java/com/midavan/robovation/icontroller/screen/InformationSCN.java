/*
 * Only calls BasicScreen's onCreate, so it shows a full-screen window and sets no content view.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Bundle;

public class InformationSCN extends BasicScreen {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
