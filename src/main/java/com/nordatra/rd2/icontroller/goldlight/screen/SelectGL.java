/*
 * Shows the GL selection layout and routes its clicks: the info button opens HelpGL, while any
 * other clicked view, including the four copter buttons, opens the iConGL controller.
 */
package com.nordatra.rd2.icontroller.goldlight.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.SelectSCN;
import com.nordatra.rd2.icontroller.goldlight.R;

public class SelectGL extends SelectSCN
{

	@Override
	public void onClick(View v)
	{
		// Each copter button falls through to the default branch, so all four start the same
		// controller screen.
		switch (v.getId())
		{
			case R.id.info: startActivity(new Intent(this, HelpGL.class)); break;
			
			default:
				startActivity(new Intent(this, iConGL.class));
				break;
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_gl);
		
		findViewById(R.id.copter1).setOnClickListener(this);
		
		findViewById(R.id.copter2).setOnClickListener(this);
		
		findViewById(R.id.copter3).setOnClickListener(this);
		
		findViewById(R.id.copter4).setOnClickListener(this);
		
		findViewById(R.id.info).setOnClickListener(this);
	}

}
