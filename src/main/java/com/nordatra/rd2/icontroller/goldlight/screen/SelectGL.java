package com.nordatra.rd2.icontroller.goldlight.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.SelectSCN;
import com.nordatra.rd2.icontroller.goldlight.R;

/**
 * Screen for choosing among four copter entries plus a help entry.
 */
public class SelectGL extends SelectSCN
{

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.info: startActivity(new Intent(this, HelpGL.class)); break;
			
			default:
				// Every registered view except info lands here, so all four copter entries open
				// the same controller screen.
				startActivity(new Intent(this, iConGL.class));
				break;
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set before findViewById, which would otherwise return null.
		setContentView(R.layout.select_gl);
		
		View v1 = findViewById(R.id.copter1);
		v1.setOnClickListener(this);
		
		View v2 = findViewById(R.id.copter2);
		v2.setOnClickListener(this);
		
		View v3 = findViewById(R.id.copter3);
		v3.setOnClickListener(this);
		
		View v4 = findViewById(R.id.copter4);
		v4.setOnClickListener(this);
		
		findViewById(R.id.info).setOnClickListener(this);
	}

}
