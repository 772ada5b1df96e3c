package com.nordatra.rd2.icontroller.goldlight.screen;

import android.os.Bundle;

import com.midavan.robovation.icontroller.screen.HelpSCN;
import com.nordatra.rd2.icontroller.goldlight.R;

/**
 * Help screen opened by the info entries of SelectGL and iConGL.
 */
public class HelpGL extends HelpSCN
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set after super.onCreate, so the screen shows this product's help_gl layout.
		setContentView(R.layout.help_gl);
	}

}
