/*
 * Runs a foreground service that covers the screen with a full-screen overlay window for a
 * countdown read from Data, then takes the overlay away when the countdown ends. onStartCommand
 * either stops the service (already running, or the timer is not ready) or posts the foreground
 * notification, collects the whitelisted packages and calls showOverlay. showOverlay adds the
 * views, fades the overlay in and then starts the main countdown. Each tick of that countdown
 * updates the progress and label and calls handleForegroundPackage, which swaps the overlay
 * between full-size and zero-size layout params. At the end the overlay fades out, LockActivity
 * opens unless a call is off-hook, and stopSelf leads to onDestroy removing the windows and
 * cancelling the timers.
 */
package peldetro.app.blocker.advance.screenblock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdsManager;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.rvalerio.fgchecker.AppChecker;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.ads.Ads_FirstActivity;
import peldetro.app.blocker.advance.screenblock.Layouts.InterceptViewGroup;
import peldetro.app.blocker.advance.screenblock.Misc.Console;
import peldetro.app.blocker.advance.screenblock.Misc.Functions;
import peldetro.app.blocker.advance.screenblock.Misc.LocalReceiver;

@SuppressLint("WrongConstant")
public class OverlayService extends Service  implements
		View.OnClickListener {

    /**
     * Both startForeground calls use this ID, so the notification posted in onTaskRemoved replaces
     * the one from enableForegroundTask.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1323434345;
	/**
	 * Returned from onBind; its getService hands bound clients this service instance.
	 */
	private final IBinder binder = new OverlayBinder();
	private Console console = new Console(OverlayService.class.toString());
	Handler handler = new Handler();
	/**
	 * Zero-by-zero params swapped onto the overlay to hide it while a whitelisted app or an
	 * allowed call is in front; the view stays attached so it can be swapped back.
	 */
	private WindowManager.LayoutParams hideWindowParams = generateHideWindowParams();
	private Data data;
	/**
	 * Set once an overlay is shown; a later onStartCommand while this is true stops the service
	 * instead of adding a second overlay.
	 */
	private boolean running = false;
	AnalyticsApplication application;
	/**
	 * Packages for which the overlay is hidden: every ACTION_DIAL handler plus the user whitelist
	 * from Data, rebuilt on each start.
	 */
	Set<String> whiteListApps = new HashSet<String>();
	TelephonyManager telephonyManager;
	PackageManager packageManager;
	LocalReceiver localReceiver;
	private Intent dialIntent;
	private WindowManager windowManager;
	private RelativeLayout overlay;
	/**
	 * Full-screen params used whenever the overlay should block the screen.
	 */
	private WindowManager.LayoutParams windowParams = generateWindowParams();
	private ArcProgress arc_progress;
	private DonutProgress donut_progress;
	private int pStatus = 0;
    private TextView timerLabel, endLabel;
    private Timer timer1;
    private ProgressBar progress;
    private CountDownTimer timer, countDownTimer;
    private LayoutInflater inflater;
    private InterceptViewGroup statusBarView;
    private ImageButton callButton, whiteListButton;

    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
	private NativeAdDetails nativeAd = null;
	private NativeAdsManager manager;
	private NativeAdScrollView hscrollContainer;
	private ImageView imgFreeApp = null;
	private TextView txtFreeApp = null;

	/**
	 * Takes the first native ad, records an impression and fills the free-app image and title only
	 * when both views exist.
	 */
	private AdEventListener nativeAdListener = new AdEventListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd.getNativeAds();
			// An empty list leaves nativeAd unchanged, so the null check below also covers the
			// case where no ad has arrived yet.
			if (nativeAdsList.size() > 0) {
				nativeAd = nativeAdsList.get(0);
			}
			if (nativeAd != null) {
				nativeAd.sendImpression(getApplicationContext());
				if (imgFreeApp != null && txtFreeApp != null) {
					imgFreeApp.setEnabled(true);
					txtFreeApp.setEnabled(true);
					imgFreeApp.setImageBitmap(nativeAd.getImageBitmap());
					txtFreeApp.setText(nativeAd.getTitle());
				}
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
			if (txtFreeApp != null) {
			}
		}
	};
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	AppChecker appChecker = new AppChecker();



    @SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		// The cast requires the application class to be AnalyticsApplication, otherwise a
		// ClassCastException is thrown here.
		application = (AnalyticsApplication) getApplication();
		data = Data.newInstance(this);
		packageManager = this.getPackageManager();
		// Cleared on every start so a restart does not keep packages from an earlier whitelist.
		whiteListApps.clear();


		// Either refusal case clears the timer-active flag in Data before stopping, so the stored
		// state does not report a timer that is not shown.
		if(running || !data.timerReadyToStart()) {

			data.setTimerActive(false);
			stopSelf();
		} else {

			running = true;
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			// The service goes foreground before the overlay is added, so it is not treated as a
			// background service while blocking.
			enableForegroundTask();
			addWhiteListApps();
			showOverlay(data.getRemainingTime());
		}

		// START_STICKY lets the system restart the service with a null intent; the intent is never
		// read here, so a restart just repeats the checks above.
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

	}

	private void addWhiteListApps(){
		
		Intent intent = new Intent(Intent.ACTION_DIAL);
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
		
		for (ResolveInfo info : resInfo) {
			if (info.activityInfo.packageName != null && !whiteListApps.contains(info.activityInfo.packageName))
				whiteListApps.add(info.activityInfo.packageName);
		}

		whiteListApps.addAll(data.getWhiteListPackages());
	}

    @SuppressLint("WrongConstant")
	public void showOverlay(long milliseconds){

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);


		overlay = (RelativeLayout) inflater.inflate(R.layout.overlay, null, false);
		// Starts fully transparent so the fade-in below runs from invisible to visible.
		overlay.setAlpha(0.0f);
		// Added with the full-screen params; handleForegroundPackage later only updates the layout
		// of this same view.
		windowManager.addView(overlay, windowParams);

		// Initialize the status bar view
		if(data.statusBarOn()){
			// A full-width strip at the top, added as a separate window when Data enables it, so
			// touches there reach the InterceptViewGroup.
			WindowManager.LayoutParams statusBarParams = getStatusBarParams();
			statusBarView = new InterceptViewGroup(this);
			windowManager.addView(statusBarView, statusBarParams);
		}
		

		timerLabel = (TextView) overlay.findViewById(R.id.timerLabel);
		endLabel = (TextView) overlay.findViewById(R.id.endLabel);

		callButton = (ImageButton) overlay.findViewById(R.id.callButton);
		callButton.setOnClickListener(this);
		whiteListButton = (ImageButton) overlay.findViewById(R.id.whiteListButton);
		whiteListButton.setOnClickListener(this);
        Glide.with(this).load(R.drawable.ad_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(whiteListButton);

	    // Sets the starting time before the countdown exists, so the label is filled during the
	    // fade-in.
	    timerLabel.setText(Functions.convertLongToTimestamp(milliseconds));
	    final String endDatestamp = Functions.convertLongToDatestamp(data.getEndMilliseconds());
        endLabel.setText(String.format(getString(R.string.end_text), endDatestamp));

        progress = (ProgressBar) overlay.findViewById( R.id.progress);
        donut_progress = (DonutProgress) overlay.findViewById(R.id.donut_progress);
        final Animation an = new RotateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        an.setFillAfter(true);
        progress.startAnimation(an);


        // fancy transition in progress bars
        countDownTimer = new CountDownTimer(milliseconds, 500) {
            // The donut shows whole seconds left, refreshed every 500 ms; for example 90 500 ms
            // left gives 90. This timer starts at once, before the fade-in finishes.
            public void onTick(long leftTimeInMilliseconds) {
				long seconds = leftTimeInMilliseconds / 1000;
                donut_progress.setProgress((int) seconds);
            }
            public void onFinish() {

            }
        }.start();


    // The main countdown only begins from the fade-in callback, so it runs the full milliseconds
    // after the overlay is visible.
    Animations.fadeIn(overlay, 900, new Runnable() {
			@Override
			public void run() {
				startCountDown(milliseconds);
			}
		});
	}

    /*
     * Start the countdown
     */
    private void startCountDown(final long millisInFuture){

		// Ticks every 150 ms; each tick also decides whether the overlay should cover the screen.
		timer = new CountDownTimer(millisInFuture, 150) {
		    public void onTick(long millisUntilFinished) {

		        // Percentage of time remaining, using float division so it does not truncate to 0;
		        // for example 30 000 of 60 000 ms gives 0.5 × 100 = 50.
		        progress.setProgress(Math.round((float) millisUntilFinished / millisInFuture * 100));
		    	timerLabel.setText(Functions.convertLongToTimestamp(millisUntilFinished));
		    	handleForegroundPackage();
		    }
		    public void onFinish(){
		    	// The last tick can leave the bar above zero, so it is set to 0 explicitly.
		    	progress.setProgress(0);
		    	timerLabel.setText(getString(R.string.LABEL_FINISHED));
                playEndSound();
		    	// Fades the overlay out, opens the lock screen and stops the service; onDestroy
		    	// removes the overlay and the status bar strip.
		    	new FadeOutRunnable().run();
		    }

		    // Clears the timer-active flag first, then fades out, and only after the fade opens
		    // LockActivity and stops the service.
		    class FadeOutRunnable implements Runnable{
				public void run(){
					data.setTimerActive(false);
					Animations.fadeOut(overlay, 900, new LaunchMainRunnable());
				}

			    class LaunchMainRunnable implements Runnable {
					public void run(){
						startMainActivity();
						// stopSelf leads to onDestroy, which removes the overlay and status bar
						// windows and cancels both timers.
						stopSelf();
					}
			    }
			}
		};
		timer.start();
    }
    
    private void checkOverlayPermissions(){
    	// Opens OverlayActivity only when Functions reports that overlays are not accepted.
    	if(!Functions.overlaysAccepted(this))
    		launchOverlayActivity();
    }
    
    private void launchOverlayActivity(){
    	Intent intent = new Intent(this, OverlayActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }
    
    public void playEndSound(){
    	if(data.finishSoundOn()){
	    	// Each call creates its own player and releases it in the completion listener.
	    	final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.watchalm);
	    	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    		@Override
	    		public void onCompletion(MediaPlayer player) {
	    			player.release();
	    		}
	    	});
	    	mp.start();
    	}
    }
    
	@Override
	public void onClick(View v) {
		// Compares view identity, so only the two buttons found in showOverlay trigger an action.
		if(v == callButton)
			showDialler();
		else if(v == whiteListButton) {
			Intent intent = new Intent(this, Ads_FirstActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
		}
	}
	
	private void showDialler(){
		// The first ACTION_DIAL handler is launched directly; when none resolves, or it has no
		// launcher entry, a plain ACTION_DIAL intent is sent instead.
		String diallerPackage = getDiallerPackageName();
		
		if(diallerPackage != null){
			Intent launchIntent = packageManager.getLaunchIntentForPackage(diallerPackage);
			if (launchIntent == null) launchIntent = new Intent(Intent.ACTION_DIAL);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);
		}
		else {

			dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
		}
			
	}
	
	/**
	 * Returns the package of the first activity resolving ACTION_DIAL, or null when none resolves
	 * or its package name is null.
	 */
	private String getDiallerPackageName(){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
		if(resInfo.size() > 0 ){
			ResolveInfo info = resInfo.get(0);
			if(info.activityInfo.packageName != null)
				return info.activityInfo.packageName;
		} 
			
		return null;
	}

	
	private void showWhiteList() {
	}
	
	/**
	 * When this app has an activity in front, the overlay is always full-screen. Otherwise, with
	 * no call, a whitelisted foreground package hides it and any other package shows it. A null
	 * package leaves it unchanged. During a call it is hidden only if Data reports
	 * makeCallsPurchased; otherwise it is unchanged.
	 */
	private void handleForegroundPackage(){
		Activity foregroundActivity = application.getForegroundActivity();
        
		// App is in foreground:
		if(foregroundActivity != null){

			changeOverlayParams(windowParams);
		} else {
			int callState = readCallState();
			if(callState == TelephonyManager.CALL_STATE_IDLE){
				String foregroundPackage = appChecker.getForegroundApp(this);
				if(foregroundPackage != null){
					if(whiteListApps.contains(foregroundPackage))
						changeOverlayParams(hideWindowParams);
					else
						changeOverlayParams(windowParams);
				}
			} else if(data.makeCallsPurchased()){
				changeOverlayParams(hideWindowParams);
			}
		}
	}
	
	private int readCallState(){
		// The default is CALL_STATE_IDLE, so a failed read is treated as no call.
		int state = TelephonyManager.CALL_STATE_IDLE;
		try {
			state = telephonyManager.getCallState();
		} catch (Exception e) {
			
		}
		return state;
	}

	@Override
    public void onTaskRemoved(Intent rootIntent) {
		// Calls startForeground again when the app's task is removed, with a bare notification
		// under the same ID, so the service stays in the foreground.
		super.onTaskRemoved(rootIntent);
		
	       Notification notification = new Notification(R.mipmap.ic_launcher,"hello", System.currentTimeMillis());
	       
	       Intent notificationIntent = new Intent(this, getClass());
	       PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);
	       
	       startForeground(ONGOING_NOTIFICATION_ID, notification);
	       
	       super.onTaskRemoved(rootIntent);
			
		}
	
	
	/**
	 * Each removal is wrapped separately, so a view that was never attached (removeView throws
	 * then) does not stop the other one from being removed.
	 */
	private void removeOverlay(){

        if(overlay != null){
			try {
				windowManager.removeView(overlay);
			} catch (Exception e){
				
			}
        }

		if(statusBarView != null){
			try {
				windowManager.removeView(statusBarView);
			} catch (Exception e){
				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the local receiver before the windows are removed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
		removeOverlay();
		// Both timers are cancelled so no later tick or finish callback touches views that were
		// just removed.
		if (timer != null) timer.cancel();
		if (countDownTimer != null) countDownTimer.cancel();
	}
	
	/**
	 * Opens LockActivity with action TIMER_ENDED unless a call is off-hook; idle and ringing
	 * states both open it.
	 */
	private void startMainActivity(){
		int callState = telephonyManager.getCallState();
		if(callState != TelephonyManager.CALL_STATE_OFFHOOK){
			Intent i = new Intent(this, LockActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction("TIMER_ENDED");
			startActivity(i);
		}
	}

	// Enable the service to become a foreground task:
	private void enableForegroundTask(){
		// Tapping the notification opens LockActivity; SINGLE_TOP reuses an instance already on
		// top instead of stacking another.
		Intent notificationIntent = new Intent(this, LockActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		
		Notification notification = new NotificationCompat.Builder(this)     
		    .setContentTitle(getString(R.string.app_name))     
		    .setContentText(getString(R.string.NOTIFICATION_TITLE))     
		    .setWhen(System.currentTimeMillis())     
		    .setAutoCancel(false)     
		    .setOngoing(true) // makes the notification not swipable.
		    .setPriority(NotificationCompat.PRIORITY_HIGH) 
		    .setSmallIcon(R.drawable.icon_lock_notification)   
		    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))  
		    .build(); 
	
		// Necessary to make the Notification non-clearable.
	    notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
	    // Uses the shared ID, so a later startForeground with the same ID replaces this
	    // notification.
	    startForeground(ONGOING_NOTIFICATION_ID, notification);
	}

	/**
	 * A full-width window at the top whose height is 50 scaled pixels; for example a scaledDensity
	 * of 2.0 gives 100 px. FLAG_LAYOUT_IN_SCREEN lets it cover the status bar area.
	 */
	private WindowManager.LayoutParams getStatusBarParams(){

		WindowManager.LayoutParams statusBarParams = new WindowManager.LayoutParams();

		// FLAG_NOT_TOUCH_MODAL = Allow clicks outside of this window.
		// FLAG_NOT_FOCUSABLE = allow other windows to capture key events inside hidden window.
		statusBarParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		statusBarParams.gravity = Gravity.TOP;
		int FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		statusBarParams.flags = FLAGS;

		int width = WindowManager.LayoutParams.MATCH_PARENT;
		float scale = getResources().getDisplayMetrics().scaledDensity;
		int height = (int) (50 * scale);


		statusBarParams.width = width;
		statusBarParams.height = height;
		statusBarParams.format = PixelFormat.TRANSPARENT;

		return statusBarParams;
	}

	/**
	 * A full-screen TYPE_PHONE window at the top-left. FLAG_NOT_FOCUSABLE leaves key events to
	 * other windows, and a full-screen size means touches land on the overlay.
	 */
	private WindowManager.LayoutParams generateWindowParams(){

		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_PHONE,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT);

		windowParams.gravity = Gravity.TOP | Gravity.START;
		windowParams.x = 0;
		windowParams.y = 0;

	    return windowParams;
	}
	
	/**
	 * Same type and flags as the full-screen params but with zero size, so the attached overlay
	 * covers nothing until the full-screen params are restored.
	 */
	private WindowManager.LayoutParams generateHideWindowParams(){

		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				0,
				0,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSPARENT);

		windowParams.gravity = Gravity.TOP | Gravity.START;
		windowParams.x = 0;
		windowParams.y = 0;

	    return windowParams;
	}
	
	/**
	 * updateViewLayout throws if the overlay is not attached; the exception is logged so the
	 * countdown ticks keep running.
	 */
	private void changeOverlayParams(WindowManager.LayoutParams windowParams){
		try {
			windowManager.updateViewLayout(overlay, windowParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binder handed out by onBind; getService returns the enclosing service so bound clients can
	 * call its public methods.
	 */
	public class OverlayBinder extends Binder {
		OverlayService getService() { // Return this instance so clients can call public methods
		    return OverlayService.this;
		}
	}

}
