/*
 * Adds nothing to BasicScreen, so it inherits the full-screen setup and padding.
 */
package com.midavan.robovation.icontroller.screen;

public class SelectSCN extends BasicScreen {

}
