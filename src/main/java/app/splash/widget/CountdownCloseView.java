/*
 * A round countdown button for a splash screen that moves to the next activity when its count
 * reaches zero or when it is tapped. add2Layout creates it in the container's top-right corner
 * with three seconds left, and sets its visibility from MarketUtils.checkMarket. The host calls
 * onResume to start one tick per second and onPause to cancel pending ticks, with mIndex carrying
 * the remaining seconds across pauses. All ticks are posted on mHandler, which is cleared on
 * detach.
 */
package app.splash.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.hex.HexStrings;

import app.util.DensityUtil;

import app.market.MarketUtils;

public class CountdownCloseView extends TextView {
	/**
	 * Seconds left to show; each tick stores its value here so onResume restarts from the count
	 * reached before onPause.
	 */
	private int mIndex;
	
	private Paint mPaint;
	
	private Handler mHandler;
	
	public CountdownCloseView(Context context) {
		super(context);
		mHandler = new Handler();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setTextSize(12);
		setTextColor(getResources().getColor(android.R.color.white));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	 @Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The light gray circle has a radius of half the width, so it fills the 35dp square that
		// add2Layout sets.
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, mPaint);
		canvas.restore();
		// The text is drawn after the circle so it sits on top of it.
		super.onDraw(canvas);
	}
	 
	 public static final CountdownCloseView add2Layout(Context context, ViewGroup container){
		 CountdownCloseView ccv = new CountdownCloseView(context);
		 ccv.mIndex = 3;
		 RelativeLayout.LayoutParams params = 
				 new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 35), 
			 DensityUtil.dip2px(context, 35));
		 params.rightMargin = DensityUtil.dip2px(context, 25);
		 params.topMargin = DensityUtil.dip2px(context, 25);
		 params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 container.addView(ccv, params);
		 // Hidden when checkMarket returns true, otherwise shown.
		 if(MarketUtils.checkMarket(context)){
			 ccv.setVisibility(View.INVISIBLE);	 
		 }else {
			 ccv.setVisibility(View.VISIBLE);
		}
		 return ccv;
	 }
	 
	 private void postRunnable(Runnable r, long delayMillis){
		 // mHandler is null after detach, so later posts are dropped.
		 if(mHandler != null){
			 mHandler.postDelayed(r, delayMillis);
		 }
	 }
	 
	 /**
	  * Starting from 3, the text reads 3s, 2s, 1s and then 0s, each tick one second after the
	  * last, and finish runs on the 0 tick.
	  */
	 private void runTimer(final int index, long delayTime){
		 postRunnable(new Runnable() {
			@Override
			public void run() {
				mIndex = index;
				setText(HexStrings.getJUMP() + index + "s");
				if(index > 0){
					runTimer(index-1, 1000);
				}else{
					finish();
				}
			}
		}, delayTime);
	 }

	public void onPause() {
		if(mHandler != null){
			// A null token removes every pending tick, so the count stays put while paused.
			mHandler.removeCallbacksAndMessages(null);
		}
		
	}
	
	public void onResume(){
		// A delay of 0 shows the saved count at once.
		runTimer(mIndex, 0);
	}

	// Starts the activity named by the "SCA" manifest meta-data and closes the current one.
	private void finish() {
		String className = "";
        try {
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            className = appInfo.metaData.getString("SCA");         
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		Intent intent = new Intent();
		intent.setClassName(getContext(), className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		((Activity) getContext()).finish();
	}
	 
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the handler makes postRunnable and onPause no-ops from here on.
		mHandler = null;
		setOnClickListener(null);
	}
}
