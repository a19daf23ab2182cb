package com.lorlerix.myanthem;

import android.app.Activity;
import android.os.Bundle;

public class SplashScreenActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_activity);
		// Started on each onCreate. The manifest lets a rotation through without re-creating this
		// activity, so turning the device starts no second task.
		SplashScreenTask splashScreenTask = new SplashScreenTask(SplashScreenActivity.this);
		splashScreenTask.execute();
	}

}
