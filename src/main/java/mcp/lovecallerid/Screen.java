/*
 * Shows the in-call screen using the same theme and background indexes from contact row 1 as the
 * ringing screen, with the caller name and number taken from the intent extras. A CountDownTimer
 * of 3000000 ms ticks each second and renders the elapsed time as mm:ss. The speaker button
 * switches audio to in-call mode and toggles speakerphone, while the record button toggles only
 * its icon and flag. The keypad and contacts buttons open the dialer and the phone-number picker.
 * Ending the call uses the same reflected telephony path as the ringing screen and then exits the
 * process, and a shake also finishes and exits. Accelerometer listening follows onResume and
 * onStop, and onDestroy also cancels the timer.
 */
package mcp.lovecallerid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class Screen extends Activity implements AccelerometerListener {
	private TextView pname, pno, txtTime, anim;
	private ImageView prof, vol, keyb, cont, rec, endcall;
	/**
	 * Result buffer filled by getIcons; record points to this same array, so a second getIcons
	 * call would change the icons Clicked switches between.
	 */
	private int[] icons = new int[4];
	/**
	 * min and counter hold the two-digit minute and second text rebuilt on each timer tick.
	 */
	private String bgS, av, min, counter;
	private int bg;
	private DatabaseHandler db;
	private Contact con;
	private LinearLayout ln1;
	/**
	 * Toggle icons for the current theme: [0] is shown when speakerphone turns on, [1] when it
	 * turns off, [2] when RecorderOn turns false and [3] when it turns true.
	 */
	int[] record;
	/**
	 * Starts false, matching the rec icon that getThemes sets, which is the same drawable as
	 * record[2].
	 */
	private Boolean RecorderOn = false;
	private int minute;
	private CallHelper callHelper;
	/**
	 * Elapsed whole seconds since the timer started, overwritten on each tick.
	 */
	private long time;
	private CountDownTimer callTimer;
	private GetSetter gs;
	private Bgblur blur;
	private Converter convert;
	/**
	 * Starts false, matching the lvol icon that getThemes puts on the speaker button, which is the
	 * same drawable as record[1].
	 */
	private Boolean volumeOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);

		pno = (TextView) findViewById(R.id.pno);
		pname = (TextView) findViewById(R.id.pname);
		txtTime = (TextView) findViewById(R.id.count);
		prof = (ImageView) findViewById(R.id.prof);
		vol = (ImageView) findViewById(R.id.vol);
		rec = (ImageView) findViewById(R.id.rec);
		keyb = (ImageView) findViewById(R.id.keyb);
		cont = (ImageView) findViewById(R.id.cont);
		endcall = (ImageView) findViewById(R.id.endcall);
		anim = (TextView) findViewById(R.id.anim);
		// The anim view's background must be an AnimationDrawable or this cast fails; the 4000 ms
		// fades blend its frames.
		AnimationDrawable animationDrawable = (AnimationDrawable) anim.getBackground();
		animationDrawable.setEnterFadeDuration(4000);
		animationDrawable.setExitFadeDuration(4000);
		animationDrawable.start();
		ln1 = (LinearLayout) findViewById(R.id.ln1);
		// Extras must be present, or getString is called on null; an absent key shows as null
		// text.
		Bundle extras = getIntent().getExtras();
		String callerNo = extras.getString("callerNo");
		String callerName = extras.getString("callerName");
		gs = new GetSetter();
		callHelper = new CallHelper();
		blur = new Bgblur();
		convert = new Converter(this);
		pno.setText(callerNo);
		pname.setText(callerName);
		String[] bgAv = getBGAvatar();
		bgS = bgAv[0];
		av = bgAv[1];
		db = new DatabaseHandler(this);
		// The theme index from contact 1 drives both the toggle icons in record and the initial
		// button icons set by getThemes; a non-numeric stored value makes parseInt throw.
		con = db.getContact(1);
		record = getIcons(Integer.parseInt(con.getThemes()));
		Drawable d = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(),
						getBackground(Integer.parseInt(con.getBackground()))));
		// setBackground exists only from API 16, so older devices take the else branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			ln1.setBackground(d);
		else
			ln1.setBackgroundDrawable(d);
		getThemes(Integer.parseInt(con.getThemes()));

		// call timer
		callTimer = new CountDownTimer(3000000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Elapsed time is the whole seconds already used out of 3000. For example, 2875000
				// ms left gives 125, and so does 2874990 ms left from a tick that comes late.
				time = (3000000l - millisUntilFinished) / 1000;

				// rem is the seconds within the current minute; rtime / 60 is integer division, so
				// 125 s passes 2 to roundToInt and rem is 5.
				int rtime = (int) time;
				int rem = rtime % 60;
				minute = convert.roundToInt(rtime / 60);

				// Below 10 s the seconds get a leading zero and the minutes show 00, so 7 gives
				// 00:07; from 10 to 59 s no padding is needed, so 42 gives 00:42.
				if (time < 10) {
					counter = "0" + String.valueOf(time);
					min = "00";
				} else if (time >= 10 && time < 60) {
					counter = String.valueOf(time);
					min = "00";
				} else if (time >= 60) {
					if (minute < 10)
						min = "0" + String.valueOf(minute);
					else
						min = String.valueOf(minute);
					if (rem < 10)
						counter = "0" + String.valueOf(rem);
					else
						counter = String.valueOf(rem);
				}

				txtTime.setText(min + ":" + counter);

			}

			@Override
			public void onFinish() {

			}
		}.start();

		unlockScreen();

	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {

	}

	/**
	 * A shake closes the in-call screen and ends the process, whereas the ringing screen only
	 * moves its task to the back.
	 */
	@Override
	public void onShake(float force) {
		finish();
		System.exit(0);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts on each resume when the sensor exists, and each stop below is guarded
		// by isListening.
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
		// Cancelling stops further onTick calls, which would otherwise keep writing to txtTime
		// after the activity is destroyed.
		callTimer.cancel();

		if (AccelerometerManager.isListening()) {
			// Stop Accelerometer Listening
			AccelerometerManager.stopListening();
		}
	}

	/**
	 * Maps a background index from 0 to 10 to a drawable kept in bg, for example 7 gives s7; any
	 * other index returns the previous value, 0 on the first call.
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
	 * Sets the starting icon of the six buttons for theme index 0 to 10, for example 4 gives
	 * prof4, lvol4, keyb4, profcall4, rec4 and endc4; any other index leaves the layout's own
	 * icons.
	 */
	private void getThemes(int id) {
		switch (id) {
		case 0:
			prof.setImageResource(R.drawable.prof);
			vol.setImageResource(R.drawable.lvol);
			keyb.setImageResource(R.drawable.keyb);
			cont.setImageResource(R.drawable.profcall);
			rec.setImageResource(R.drawable.rec);
			endcall.setImageResource(R.drawable.endc);
			break;
		case 1:
			prof.setImageResource(R.drawable.prof1);
			vol.setImageResource(R.drawable.lvol1);
			keyb.setImageResource(R.drawable.keyb1);
			cont.setImageResource(R.drawable.profcall1);
			rec.setImageResource(R.drawable.rec1);
			endcall.setImageResource(R.drawable.endc1);
			break;
		case 2:
			prof.setImageResource(R.drawable.prof2);
			vol.setImageResource(R.drawable.lvol2);
			keyb.setImageResource(R.drawable.keyb2);
			cont.setImageResource(R.drawable.profcall2);
			rec.setImageResource(R.drawable.rec2);
			endcall.setImageResource(R.drawable.endc2);
			break;
		case 3:
			prof.setImageResource(R.drawable.prof3);
			vol.setImageResource(R.drawable.lvol3);
			keyb.setImageResource(R.drawable.keyb3);
			cont.setImageResource(R.drawable.profcall3);
			rec.setImageResource(R.drawable.rec3);
			endcall.setImageResource(R.drawable.endc3);
			break;
		case 4:
			prof.setImageResource(R.drawable.prof4);
			vol.setImageResource(R.drawable.lvol4);
			keyb.setImageResource(R.drawable.keyb4);
			cont.setImageResource(R.drawable.profcall4);
			rec.setImageResource(R.drawable.rec4);
			endcall.setImageResource(R.drawable.endc4);
			break;
		case 5:
			prof.setImageResource(R.drawable.prof5);
			vol.setImageResource(R.drawable.lvol5);
			keyb.setImageResource(R.drawable.keyb5);
			cont.setImageResource(R.drawable.profcall5);
			rec.setImageResource(R.drawable.rec5);
			endcall.setImageResource(R.drawable.endc5);
			break;
		case 6:
			prof.setImageResource(R.drawable.prof6);
			vol.setImageResource(R.drawable.lvol6);
			keyb.setImageResource(R.drawable.keyb6);
			cont.setImageResource(R.drawable.profcall6);
			rec.setImageResource(R.drawable.rec6);
			endcall.setImageResource(R.drawable.endc6);
			break;
		case 7:
			prof.setImageResource(R.drawable.prof7);
			vol.setImageResource(R.drawable.lvol7);
			keyb.setImageResource(R.drawable.keyb7);
			cont.setImageResource(R.drawable.profcall7);
			rec.setImageResource(R.drawable.rec7);
			endcall.setImageResource(R.drawable.endc7);
			break;
		case 8:
			prof.setImageResource(R.drawable.prof8);
			vol.setImageResource(R.drawable.lvol8);
			keyb.setImageResource(R.drawable.keyb8);
			cont.setImageResource(R.drawable.profcall8);
			rec.setImageResource(R.drawable.rec8);
			endcall.setImageResource(R.drawable.endc8);
			break;
		case 9:
			prof.setImageResource(R.drawable.prof9);
			vol.setImageResource(R.drawable.lvol9);
			keyb.setImageResource(R.drawable.keyb9);
			cont.setImageResource(R.drawable.profcall9);
			rec.setImageResource(R.drawable.rec9);
			endcall.setImageResource(R.drawable.endc9);
			break;
		case 10:
			prof.setImageResource(R.drawable.prof10);
			vol.setImageResource(R.drawable.lvol10);
			keyb.setImageResource(R.drawable.keyb10);
			cont.setImageResource(R.drawable.profcall10);
			rec.setImageResource(R.drawable.rec10);
			endcall.setImageResource(R.drawable.endc10);
			break;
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

	@SuppressLint("WrongConstant")
	public void Clicked(View v) {
		switch (v.getId()) {
		case R.id.vol:
			AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// Audio mode is set to in-call on every speaker tap, before speakerphone is toggled.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			// volumeOn true means speakerphone was on: it is turned off and record[1] shown;
			// otherwise it is turned on and record[0] shown.
			if (volumeOn)
			{
			vol.setImageDrawable(getResources().getDrawable(record[1]));
			audioManager.setSpeakerphoneOn(false);
			volumeOn = false;
			}
			else
			{vol.setImageDrawable(getResources().getDrawable(record[0]));
			audioManager.setSpeakerphoneOn(true);
			volumeOn = true;
			}
			break;
		case R.id.keyb:
			startActivity(new Intent(Intent.ACTION_DIAL));
			break;
		case R.id.cont:
			// Opens the picker limited to phone numbers; because plain startActivity is used, no
			// picked result comes back to this screen.
			startActivity(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
			break;

		case R.id.rec:
			// This button only swaps between record[2] and record[3] and flips RecorderOn.
			if (RecorderOn) {
				rec.setImageDrawable(getResources().getDrawable(record[2]));
				RecorderOn = false;
			}

			else {
				rec.setImageDrawable(getResources().getDrawable(record[3]));
				RecorderOn = true;
			}

			break;
		case R.id.endcall:
			// endCall already finishes and exits when it succeeds, so the finish and exit here run
			// after its reflection fails and the error is only logged.
			endCall(getApplicationContext());
			finish();
			System.exit(0);
			break;
		}

	}

	/**
	 * Ends the call by looking up the phone service binder through ServiceManager.getService,
	 * wrapping it with asInterface from the first nested class of ITelephony, and invoking endCall
	 * on it, all through reflection. On success it opens the home screen, finishes and exits the
	 * process; any failure is caught and logged and the screen stays open.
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
			// asInterface is called with a null binder to get the service manager object that
			// getService is invoked on.
			Object serviceManagerObject = tempInterfaceMethod.invoke(null, (Object) null);
			IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
			// Index 0 of the public nested classes is taken as the one providing asInterface; an
			// empty array throws, and the catch below handles it.
			Method serviceMethod = innerClasses[0].getMethod("asInterface", android.os.IBinder.class);

			Method telephonyEndCall = c.getMethod("endCall");

			Object telephonyService = serviceMethod.invoke(null, retbinder);
			telephonyEndCall.invoke(telephonyService);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// The launcher is brought to the front before finish and System.exit end this process.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			System.exit(0);

			Log.v("VoiceCall", "Call End Complete.");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("VoiceCall", "FATAL ERROR: could not connect to telephony subsystem");
			Log.e("VoiceCall", "Exception object: " + e);
		}
	}

	/**
	 * Fills the four-slot icons buffer for theme index 0 to 10, for example 6 gives mvol6, lvol6,
	 * rec6 and recm6; any other index returns it unchanged, all zeros on the first call.
	 */
	private int[] getIcons(int id) {

		switch (id) {
		case 0:
			icons[0] = R.drawable.mvol;
			icons[1] = R.drawable.lvol;
			icons[2] = R.drawable.rec;
			icons[3] = R.drawable.recm;
			break;
		case 1:
			icons[0] = R.drawable.mvol1;
			icons[1] = R.drawable.lvol1;
			icons[2] = R.drawable.rec1;
			icons[3] = R.drawable.recm1;
			break;
		case 2:
			icons[0] = R.drawable.mvol2;
			icons[1] = R.drawable.lvol2;
			icons[2] = R.drawable.rec2;
			icons[3] = R.drawable.recm2;
			break;
		case 3:
			icons[0] = R.drawable.mvol3;
			icons[1] = R.drawable.lvol3;
			icons[2] = R.drawable.rec3;
			icons[3] = R.drawable.recm3;
			break;
		case 4:
			icons[0] = R.drawable.mvol4;
			icons[1] = R.drawable.lvol4;
			icons[2] = R.drawable.rec4;
			icons[3] = R.drawable.recm4;
			break;
		case 5:
			icons[0] = R.drawable.mvol5;
			icons[1] = R.drawable.lvol5;
			icons[2] = R.drawable.rec5;
			icons[3] = R.drawable.recm5;
			break;
		case 6:
			icons[0] = R.drawable.mvol6;
			icons[1] = R.drawable.lvol6;
			icons[2] = R.drawable.rec6;
			icons[3] = R.drawable.recm6;
			break;
		case 7:
			icons[0] = R.drawable.mvol7;
			icons[1] = R.drawable.lvol7;
			icons[2] = R.drawable.rec7;
			icons[3] = R.drawable.recm7;
			break;
		case 8:
			icons[0] = R.drawable.mvol8;
			icons[1] = R.drawable.lvol8;
			icons[2] = R.drawable.rec8;
			icons[3] = R.drawable.recm8;
			break;
		case 9:
			icons[0] = R.drawable.mvol9;
			icons[1] = R.drawable.lvol9;
			icons[2] = R.drawable.rec9;
			icons[3] = R.drawable.recm9;
			break;
		case 10:
			icons[0] = R.drawable.mvol10;
			icons[1] = R.drawable.lvol10;
			icons[2] = R.drawable.rec10;
			icons[3] = R.drawable.recm10;

		}
		return icons;

	}

	/**
	 * Lets this window show over the lock screen, dismiss a non-secure keyguard, turn the display
	 * on and keep it on for the whole call.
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
