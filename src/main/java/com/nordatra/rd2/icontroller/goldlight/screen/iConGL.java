/*
 * Controller screen for the GL layout: onCreate binds views, installs a PacketToneEncoder as the
 * device and scales layout sizes by display density, while updateLevelDisplay slides the index bar
 * by the current trim.
 */
package com.nordatra.rd2.icontroller.goldlight.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.iCon;
import com.nordatra.rd2.icontroller.goldlight.R;
import com.nordatra.rd2.icontroller.encoder.PacketToneEncoder;

public class iConGL extends iCon
{

	@Override
	protected final void updateLevelDisplay()
	{
		// Horizontal offset of the index bar, proportional to the current trim
		final int indexer = indexStep * state.trim / 23;
		
		// Zero means the bar's starting left edge is not yet captured; later calls offset from
		// this cached edge, so shifts don't build up.
		if (leftIndex == 0)
		{
			leftIndex = indexBar.getLeft();
		}
		
		indexBar.layout(leftIndex - indexer, indexBar.getTop(), leftIndex - indexer + indexBar.getWidth(), indexBar.getBottom());
	}

	@Override
	public void onClick(View v)
	{
		int vid = v.getId();
		if (vid == R.id.info) startActivity(new Intent(this, HelpGL.class));
		else if (vid == R.id.back) finish();
		
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_gl);
		bindViews();
		
		
		device = new PacketToneEncoder();
		
		// At density 2, indexStep is 56, so a trim of 10 moves the bar 560/23 = 24 px left.
		indexStep = (int) (28 * displayDensity);
		leftBound = (int) (160 * displayDensity);
		rightBound = (int) (260 * displayDensity);	
	}

}
