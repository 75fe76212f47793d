package app.call;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;

import app.util.AppInfo;

/**
 * Call audio: the ringtone for an incoming call, the ringback tone while calling out, the
 * last-minute warning, and the speakerphone route.
 */
public class AudioRouter {

    public final Context context;
    public final AudioManager audioManager;
    public MediaPlayer ringPlayer;
    public ToneGenerator ringbackTone;

    public AudioRouter(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioRouter create(Context context) {
        return new AudioRouter(context.getApplicationContext());
    }

    public void setSpeakerOn(boolean on) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Plays the default ringtone in a loop on the ring stream until stop().
     */
    public void startRinging() {
        stop();
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringPlayer = new MediaPlayer();
        try {
            ringPlayer.setDataSource(context, ringtone);
            ringPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            ringPlayer.setLooping(true);
            ringPlayer.prepare();
            ringPlayer.start();
        } catch (Exception e) {
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Plays the ringback tone on the call stream until stop(). A video call rings through the
     * speaker, a voice call through the earpiece.
     */
    public void startOutgoing(boolean video) {
        stop();
        setSpeakerOn(video);
        ringbackTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
        ringbackTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    /**
     * The "points almost used up" sound, played once.
     */
    public void playWarning() {
        MediaPlayer player = MediaPlayer.create(context, AppInfo.getSoundUri(context, "ring_point_not_enough.mp3"));
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Stops the ringtone and the ringback tone; the speaker route is left as it is.
     */
    public void stop() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        if (ringbackTone != null) {
            ringbackTone.stopTone();
            ringbackTone.release();
            ringbackTone = null;
        }
    }
}
