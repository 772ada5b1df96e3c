/*
 * Holds the layout resource ID that DemoSCN passes to setContentView.
 */
package com.midavan.robovation.icontroller;

public final class LayoutIds {

    public static final int layoutDemo = 2130903041;

}
