/*
 * Plays named raw resources through a SoundPool of up to four streams on the music stream. Sounds
 * load lazily: on a cache miss, playSound calls loadSound, which resolves the name to a raw
 * resource id, loads it and caches the pool id. Playback volume is the caller's per-channel volume
 * times the current music volume fraction. release frees the pool and forgets every name.
 */
package syvavo.ironman3wp;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class SoundManager {

    private Context context;
    private SoundPool soundPool;
    private AudioManager audioManager;

    private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
    private String packageName;

    public SoundManager(Context context) {
        super();

        this.context = context;
        packageName = this.context.getPackageName();
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void release() {
        soundPool.release();
        soundIds.clear();
    }

    public void playSound(String soundName, int priority, float volLeft, float volRight) {
        int id = 0;
        try {
            // An unknown name makes get return null, and unboxing that into an int throws, which
            // sends the miss to loadSound.
            id = soundIds.get(soundName);
        } catch(Exception e) {
            if (loadSound(soundName)) {
                id = soundIds.get(soundName);
            } else {
                return;
            }
        }
        float volLocal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A stream volume of 6 out of a maximum of 15 gives 0.4, so volLeft 1.0 plays at 0.4.
        volLocal /= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(id, volLeft * volLocal, volRight * volLocal, priority, 0, 1.0f);
    }

    public boolean loadSound(String soundName) {
        boolean result = true;
        if (!soundIds.containsKey(soundName)) {
            int resID = context.getResources().getIdentifier(soundName, "raw", packageName);
            if (resID != 0) {
                Log.v("IronMan3", "SoundManager loading " + soundName);
                int id = soundPool.load(context, resID, 1);
                soundIds.put(soundName, id);
            } else {
                Log.v("IronMan3", "ERROR: SoundManager couldn't load " + soundName);
                result = false;
            }
        }
        return result;
    }

    public void playSoundDefault(String soundName) {
        playSound(soundName, 0, 1.0f, 1.0f);
    }
}
