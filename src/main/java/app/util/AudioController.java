/*
 * Lazily builds one shared holder for a MediaPlayer, a MediaRecorder and the system AudioManager,
 * all tied to the application context. Callers switch between earpiece and speaker in
 * communication mode, or step the music stream volume one notch with the system volume UI.
 * release() frees the player and recorder and clears the shared instance, so the next
 * getInstance() builds fresh objects.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.miralio.project.girlchat.App;

public class AudioController  {

    public AudioManager audioManager;
    public MediaRecorder recorder;
    /**
     * Read when the object is constructed, so App.getInstance() must already return the app before
     * the first getInstance() call.
     */
    public Context context = App.getInstance().getApplicationContext();
    public static AudioController instance;
    public MediaPlayer player;

    public AudioController() {
        initPlayer();
        initRecorder();
        initAudioManager();
    }

    public static AudioController getInstance() {
        if (instance == null) instance = new AudioController();
        return instance;
    }

    public void useEarpiece() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    public void useSpeaker() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public final void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void initPlayer() {
        player = new MediaPlayer();
    }

    public final void initRecorder() {
        recorder = new MediaRecorder();
    }

    public void volumeDown() {
        int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only lowers when above 0, so a call at silence does nothing.
        if (val > 0) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeUp() {
        int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int full = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Only raises below the stream maximum, so a call at full volume does nothing.
        if (val < full) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void release() {
        // After this, getInstance() no longer returns this object, whose player and recorder are
        // left null.
        instance = null;

        player.release();
        player = null;

        recorder.release();
        recorder = null;
    }
}
