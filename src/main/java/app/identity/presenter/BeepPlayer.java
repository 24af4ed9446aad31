/*
 * Plays a short beep through a SoundPool on the music stream and drives two pose-detection view
 * actions. The constructor builds the pool, loads the beep, saves the current music volume and
 * then lowers it, but only when the view and its context are non-null; otherwise playBeep and
 * release do nothing. Calling release restores the saved volume and frees the pool.
 */
package app.identity.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.take_liveness.pose_detection.PoseDetectionView;

public class BeepPlayer {

    private SoundPool soundPool;
    private int beepId;
    private PoseDetectionView view;
    private AudioManager audioManager;
    private int originalStreamVolume;

    /**
     * Only ever cleared in this class; when true, the next togglePoseStep shows detection help
     * instead of restarting the camera.
     */
    private boolean toggleState = false;

    public BeepPlayer(PoseDetectionView view) {
        this.view = view;
        if (view != null && view.asContext() != null) {
            audioManager =
                    (AudioManager) view.asContext().getSystemService(Context.AUDIO_SERVICE);
            originalStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Sets the music stream to half its maximum, e.g. round(15*0.5) = 8, with flags 0;
            // release puts the saved value back.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    Math.round((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5f),
                    0);
            // Allows up to 10 simultaneous streams on the music stream, with sample-rate quality
            // 0.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            beepId = soundPool.load(view.asContext(), R.raw.beep, 1);
        }
    }

    public void playBeep() {
        if (soundPool != null) {
            // Plays at full left and right volume with priority 1, no loop and normal playback
            // rate.
            soundPool.play(beepId, 1, 1, 1, 0, 1f);
        }
    }

    public void togglePoseStep() {
        if (toggleState) {
            view.showDetectionHelp();
            toggleState = false;
        } else {
            view.restartCamera();
        }
    }

    /**
     * Releases the sound pool and restores the music volume; playBeep does nothing afterwards.
     */
    public void release() {
        if (soundPool != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalStreamVolume, 0);
            soundPool.release();
            soundPool = null;
        }
    }
}
