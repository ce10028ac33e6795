/*
 * Does process-wide setup when the app starts: it creates the UAV SDK's native side, keeps the
 * application context, and stores the screen's long and short sides in pixels for layout code such
 * as MyScanActivity.layoutViews. It then builds a single SoundPool and loads five clips under the
 * keys 1 to 5, which the static playSound plays by key. All of this state is static, so playSound
 * and the size fields are only valid once onCreate has run.
 */
package com.renberio.camtechfpv;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.sdk.UAVSDK;
import com.lcfld.nehemehawk.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {

	/**
	 * Both stay 0 until onCreate fills them in.
	 */
	public static int longSide;
	public static int shortSide;
	public static int designWidth = 960;
	public static int designHeight = 540;
    public static String mediaDir;

	private static SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);

	private static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public static String currentDir= null;

    private static HashMap<Integer, Integer> soundIds = new HashMap<>();

    private static SoundPool soundPool;
    private static Context appContext = null;

	public MyApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
        UAVSDK.getInstance().nativeCreate();
        appContext = this;
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// These are orientation-independent; for example a 1080x1920 portrait screen gives
		// longSide 1920 and shortSide 1080.
		longSide = Math.max(dm.widthPixels, dm.heightPixels);
		shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		Log.e("width height", "width " + longSide + " height " + shortSide);
        loadSounds();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

    public void loadSounds(){
        // Both branches allow at most 4 simultaneous streams; on API 21 and up the music stream
        // type is used, and on older releases the system stream.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(4);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
        }

        // Each key maps to the sample id that SoundPool returns; callers pass the key, not the
        // sample id.
        soundIds.put(1, soundPool.load(this, R.raw.takephoto, 1));
        soundIds.put(2, soundPool.load(this, R.raw.button, 1));
        soundIds.put(3, soundPool.load(this, R.raw.btn_middle, 1));
        soundIds.put(4, soundPool.load(this, R.raw.recode_start, 1));
        soundIds.put(5, soundPool.load(this, R.raw.recode_stop, 1));
    }

    /**
     * idx must be one of the keys 1 to 5, because any other key gets null from the map and
     * unboxing it throws. Both volumes and the rate are 1, the priority is 0, and the SoundPool
     * stream id is returned.
     */
    public static int playSound(int idx, int loop) { //"loop =-1" is infinite loop
        return soundPool.play(soundIds.get(idx),
                1, 1, 0, loop, 1);
    }

}
