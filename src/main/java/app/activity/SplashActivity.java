package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import app.splash.widget.CountdownCloseView;

public class SplashActivity extends Activity {
	private CountdownCloseView mCountdownView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		mCountdownView = CountdownCloseView.add2Layout(this, layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCountdownView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCountdownView.onPause();
	}
}
