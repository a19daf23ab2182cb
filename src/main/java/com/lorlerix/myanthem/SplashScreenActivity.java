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
		// Started on each onCreate, so every re-creation of this activity starts another task.
		SplashScreenTask splashScreenTask = new SplashScreenTask(SplashScreenActivity.this);
		splashScreenTask.execute(new Void[0]);
	}

}
