/*
 * Plays alert sounds one after another from a queue, as a single shared instance. The head of
 * soundQueue is the sound currently playing; when it finishes, onCompletion drops it and starts
 * the next one. One static lock guards creation of the instance and every change to the queue or
 * the player.
 */
package com.fw.gps.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AlertSoundPlayer implements MediaPlayer.OnCompletionListener {

    private static AlertSoundPlayer instance;
    private static Lock lock = new ReentrantLock();

    private MediaPlayer player;
    private Context context;
    private List<String> soundQueue;

    public AlertSoundPlayer(Context context) {
        this.context = context;
        soundQueue = new LinkedList<String>();
    }

    /**
     * The first caller's context is kept for all later calls.
     */
    public static AlertSoundPlayer getInstance(Context context) {
        lock.lock();
        if (instance == null) {
            instance = new AlertSoundPlayer(context);
        }
        lock.unlock();
        return instance;
    }

    public void stopAll() {
        lock.lock();
        if (soundQueue != null && soundQueue.size() > 0) {
            soundQueue.clear();
        }
        // The stop and release happen only while a sound is actually playing.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
        lock.unlock();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("onCompletion", "onCompletion");
        lock.lock();

        if (soundQueue != null && soundQueue.size() > 0) {
            soundQueue.remove(0);
        }

        player.release();
        player = null;

        if (soundQueue.size() > 0) {
            // Queue entries are raw resource ids stored as decimal strings; parseInt throws on any
            // other text.
            player = MediaPlayer.create(context,
                    Integer.parseInt(soundQueue.get(0)));
            player.setOnCompletionListener(this);
            player.start();
        }
        lock.unlock();
    }
}
