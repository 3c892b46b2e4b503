/*
 * One shared player for the new-job sound, whose only state is whether a player is held. play
 * starts one only when none is held, and stop releases it so that the next play starts afresh.
 */
package com.dalnetix.providerchina.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalnetix.providerchina.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The alert of a new case or job; it can be cut short once the case is answered.
 */
public class MediaPlayManager {
    private static final MediaPlayManager instance = new MediaPlayManager();
    /** The cases that still wait for an answer. */
    public static Set<String> setPlaySoundCaseID = new HashSet<>();
    private MediaPlayer player;

    public static MediaPlayManager getInstance() {
        return instance;
    }

    public boolean isPlaying() {
        return player != null;
    }

    public void play(Context context) {
        if (player != null) return;
        // The application context keeps no screen alive. create gives null when the sound cannot
        // be prepared, and then nothing is held.
        player = MediaPlayer.create(context.getApplicationContext(), R.raw.new_job);
        if (player == null) return;
        // When the sound ends, the player is released even if cases still wait.
        player.setOnCompletionListener(done -> stop(true));
        player.start();
    }

    /**
     * force stops the alert at once; otherwise it goes on while a case still waits.
     */
    public void stop(boolean force) {
        if (player == null || (!force && setPlaySoundCaseID != null && !setPlaySoundCaseID.isEmpty())) return;
        player.stop();
        player.release();
        player = null;
    }
}
