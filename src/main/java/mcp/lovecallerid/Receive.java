/*
 * Shows the incoming-call screen in the theme stored in contact row 1: it reads that row's theme
 * and background indexes, maps them to drawables, and displays the caller name and number from the
 * launching intent's extras. The window is flagged to show over the lock screen and wake the
 * display. Tapping accept starts the Screen activity with the same caller extras and then calls
 * CallHelper.acceptCall; tapping reject ends the call through reflected telephony calls and opens
 * the home screen. Accelerometer listening runs from onResume to onStop, and a shake sends the
 * task to the background.
 */
package mcp.lovecallerid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class Receive extends Activity implements AccelerometerListener{
	Context context;
	ActivityManager.RecentTaskInfo recentTask;
	private TextView pname, pno, anim;
	private CallHelper callHelper;
	private String callerName, callerNo, bgS, av;
	/**
	 * Last drawable chosen by getBackground; an index outside 0 to 10 leaves it unchanged, so such
	 * an index on the first call yields 0.
	 */
	private int bg;
	private DatabaseHandler db;
	private Contact con;
	private LinearLayout ln1;
	private ImageView accept, reject, prof;
	/**
	 * Result buffer for getIcons: slot 0 holds the accept icon, slot 1 the reject icon and slot 2
	 * the profile icon. The same array is returned on every call, so a later call overwrites
	 * earlier results.
	 */
	private int[] icons = new int[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive);

		pname = (TextView) findViewById(R.id.pname);
		pno = (TextView) findViewById(R.id.pno);
		ln1 = (LinearLayout) findViewById(R.id.ln1);
		accept = (ImageView) findViewById(R.id.accept);
		reject = (ImageView) findViewById(R.id.reject);
		prof = (ImageView) findViewById(R.id.prof);
		anim = (TextView) findViewById(R.id.anim);
		// The anim view's background must be an AnimationDrawable, or this cast throws
		// ClassCastException; the 4000 ms fades blend each frame into the next.
		AnimationDrawable animationDrawable = (AnimationDrawable) anim
				.getBackground();
		animationDrawable.setEnterFadeDuration(4000);
		animationDrawable.setExitFadeDuration(4000);
		animationDrawable.start();
		db = new DatabaseHandler(this);

		// Theme and background are read from the contact with id 1 as strings; Integer.parseInt
		// below throws NumberFormatException if either is not a whole number.
		con = db.getContact(1);

		String[] bgAv = getBGAvatar();
		bgS = bgAv[0];
		av = bgAv[1];
		// The theme index picks the icon set: img[0] goes to accept, img[1] to reject and img[2]
		// to the profile picture.
		int[] img = getIcons(Integer.parseInt(con.getThemes()));
		accept.setImageResource(img[0]);
		reject.setImageResource(img[1]);
		prof.setImageResource(img[2]);
		// The chosen background resource is decoded to a bitmap and wrapped as a drawable;
		// setBackground exists only from API 16, so older devices take the else branch.
		Drawable d = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(),
						getBackground(Integer.parseInt(con.getBackground())))); // setBackgroundDrawable
																				// deprecated
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			ln1.setBackground(d);
		else
			ln1.setBackgroundDrawable(d);
		// The launching intent must carry extras, since getExtras returns null otherwise and
		// getString would then throw NullPointerException; an absent key gives null.
		Bundle extras = getIntent().getExtras();
		callerNo = extras.getString("callerNo");
		callerName = extras.getString("callerName");
		pname.setText(callerName);
		pno.setText(callerNo);

		unlockScreen();

		callHelper = new CallHelper();

	}

	/**
	 * Raw readings are ignored; only shake events act on this screen.
	 */
	@Override
	public void onAccelerationChanged(float x, float y, float z) {

	}

	/**
	 * A shake hides the ringing screen by moving the whole task to the back rather than finishing
	 * it, so this activity stays alive.
	 */
	@Override
	public void onShake(float force) {
		moveTaskToBack(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts on each resume when the sensor exists; onStop and onDestroy stop it
		// only if isListening reports it running, so no stop is issued twice.
		if (AccelerometerManager.isSupported(this)) {

			// Start Accelerometer Listening

			AccelerometerManager.startListening(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (AccelerometerManager.isListening()) {
			// Stop Accelerometer Listening
			AccelerometerManager.stopListening();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Sensor", "Service  distroy");

		if (AccelerometerManager.isListening()) {
			// Stop Accelerometer Listening
			AccelerometerManager.stopListening();
		}
	}

	/**
	 * Reads the background and avatar strings from the AvatarBG preferences and returns them as
	 * {background, avatar}.
	 */
	private String[] getBGAvatar() {
		String bg;
		String av;
		// Either entry is null when it was never stored.
		SharedPreferences sp1 = getSharedPreferences("AvatarBG", MODE_PRIVATE);
		bg = sp1.getString("background", null);
		av = sp1.getString("avatar", null);
		String bgAv[] = { bg, av };
		return bgAv;
	}

	/**
	 * Maps a background index from 0 to 10 to a drawable and keeps it in the bg field, for example
	 * 3 gives s3.
	 */
	private int getBackground(int id) {

		switch (id) {
		case 0:
			bg = R.drawable.bgs;
			break;
		case 1:
			bg = R.drawable.s1;
			break;
		case 2:
			bg = R.drawable.s2;
			break;
		case 3:
			bg = R.drawable.s3;
			break;
		case 4:
			bg = R.drawable.s4;
			break;
		case 5:
			bg = R.drawable.s5;
			break;
		case 6:
			bg = R.drawable.s6;
			break;
		case 7:
			bg = R.drawable.s7;
			break;
		case 8:
			bg = R.drawable.s8;
			break;
		case 9:
			bg = R.drawable.s9;
			break;
		case 10:
			bg = R.drawable.s10;

		}
		return bg;

	}

	/**
	 * Fills the shared icons array for theme index 0 to 10, for example 2 gives acceptcall2, endc2
	 * and prof2; any other index returns the array unchanged, all zeros on the first call.
	 */
	private int[] getIcons(int id) {

		switch (id) {
		case 0:
			icons[0] = R.drawable.acceptcall;
			icons[1] = R.drawable.endc;
			icons[2] = R.drawable.prof;
			break;
		case 1:
			icons[0] = R.drawable.acceptcall1;
			icons[1] = R.drawable.endc1;
			icons[2] = R.drawable.prof1;
			break;
		case 2:
			icons[0] = R.drawable.acceptcall2;
			icons[1] = R.drawable.endc2;
			icons[2] = R.drawable.prof2;
			break;
		case 3:
			icons[0] = R.drawable.acceptcall3;
			icons[1] = R.drawable.endc3;
			icons[2] = R.drawable.prof3;
			break;
		case 4:
			icons[0] = R.drawable.acceptcall4;
			icons[1] = R.drawable.endc4;
			icons[2] = R.drawable.prof4;
			break;
		case 5:
			icons[0] = R.drawable.acceptcall5;
			icons[1] = R.drawable.endc5;
			icons[2] = R.drawable.prof5;
			break;
		case 6:
			icons[0] = R.drawable.acceptcall6;
			icons[1] = R.drawable.endc6;
			icons[2] = R.drawable.prof6;
			break;
		case 7:
			icons[0] = R.drawable.acceptcall7;
			icons[1] = R.drawable.endc7;
			icons[2] = R.drawable.prof7;
			break;
		case 8:
			icons[0] = R.drawable.acceptcall8;
			icons[1] = R.drawable.endc8;
			icons[2] = R.drawable.prof8;
			break;
		case 9:
			icons[0] = R.drawable.acceptcall9;
			icons[1] = R.drawable.endc9;
			icons[2] = R.drawable.prof9;
			break;
		case 10:
			icons[0] = R.drawable.acceptcall10;
			icons[1] = R.drawable.endc10;
			icons[2] = R.drawable.prof10;

		}
		return icons;

	}

	/**
	 * Handles clicks by view id: accept and reject act, any other id does nothing.
	 */
	public void Clicked(View v) {
		switch (v.getId()) {
		case R.id.accept:
			// Screen is started and this activity finished before acceptCall runs; finish only
			// schedules destruction, so acceptCall still executes with this activity as its
			// argument.
			IntentCall();
			callHelper.acceptCall(this);
			break;
		case R.id.reject:
			endCall(getApplicationContext());

			break;
		}

	}

	/**
	 * Ends the current call by reaching the phone service through reflection: getService("phone")
	 * on ServiceManager returns a binder, asInterface on the first nested class of ITelephony
	 * wraps it, and endCall is invoked on the result. On success it opens the home screen,
	 * finishes and terminates the process. Any reflection or invocation failure lands in the
	 * catch, is logged, and leaves this activity open.
	 */
	public void endCall(Context context) {
		try {

			Class<?> c = Class.forName("com.android.internal.telephony.ITelephony");
			Class<?>[] innerClasses = c.getClasses();
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
			Method getService = serviceManagerClass.getMethod("getService", java.lang.String.class);
			Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", android.os.IBinder.class);
			Binder tmpBinder = new Binder();
			tmpBinder.attachInterface((android.os.IInterface) null, "fake");
			// asInterface is invoked with a null binder to obtain the service manager object that
			// the getService lookup is called on.
			Object serviceManagerObject = tempInterfaceMethod.invoke(null, (Object) null);
			IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
			// getClasses lists only public nested classes and index 0 is assumed to provide
			// asInterface; an empty array throws ArrayIndexOutOfBoundsException, which the catch
			// below handles.
			Method serviceMethod = innerClasses[0].getMethod("asInterface", android.os.IBinder.class);

			Method telephonyEndCall = c.getMethod("endCall");

			Object telephonyService = serviceMethod.invoke(null, retbinder);
			telephonyEndCall.invoke(telephonyService);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// CATEGORY_HOME brings up the launcher before finish and System.exit end this process.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			System.exit(0);

			Log.v("VoiceCall", "Call End Complete1.");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("VoiceCall", "FATAL ERROR: could not connect to telephony subsystem");
			Log.e("VoiceCall", "Exception object: " + e);
		}
	}

	/**
	 * Relaunches this app's launch activity with CLEAR_TOP; getLaunchIntentForPackage returns null
	 * when the package has no launch entry, and addFlags would then throw.
	 */
	@SuppressLint("WrongConstant")
	private void RestartApp() {
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@SuppressLint("WrongConstant")
	private void IntentCall() {
		Intent in = new Intent(this, Screen.class);
		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle extras = new Bundle();
		extras.putString("callerNo", callerNo);
		extras.putString("callerName", callerName);
		in.putExtras(extras);
		startActivity(in);
		finish();
	}

	/**
	 * Lets this window show over the lock screen, dismiss a non-secure keyguard, turn the display
	 * on and keep it on while visible.
	 */
	private void unlockScreen() {
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

}
