/*
 * Tests the sound calls the engine makes through hdNativeInterface against Robolectric's
 * MediaPlayer and SoundPool shadows. It reads hdSoundPlayer's private maps and the pool's played
 * list by reflection, and reads completion reports from the engine's log lines.
 */
package com.eltavan.libraryInterface;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.cytara.mahjongsolitaire.EngineLog;
import com.cytara.mahjongsolitaire.MahjongSolitaire;
import com.cytara.mahjongsolitaire.Natives;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class hdNativeInterfaceTest {

    @Rule
    public EngineLog engine = new EngineLog();

    @Before
    public void setUp() {
        // Every data source is given a 100 ms length, so a played sound completes once the looper
        // is idled past that.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Robolectric.setupActivity(MahjongSolitaire.class);
        // The engine makes these calls, so it is loaded first.
        Natives.InitializeLibrary();
    }

    private static MediaPlayer player(int handle) {
        // The player map is private, so it is read by reflection; a handle without a started
        // player gives null.
        Map<Integer, MediaPlayer> players = ReflectionHelpers.getField(hdSoundPlayer.GetInstance(), "m_mapPlayer");
        return players.get(handle);
    }

    /**
     * The shadow records each play call in order, so index 0 is the first playback.
     */
    private static List<ShadowSoundPool.Playback> bufferedPlaybacks() {
        SoundPool soundPool = ReflectionHelpers.getField(hdSoundPlayer.GetInstance(), "m_soundPool");
        ShadowSoundPool shadow = Shadow.extract(soundPool);
        return ReflectionHelpers.getField(shadow, "playedSounds");
    }

    @Test
    public void streamedSoundPlaysPausesResumesAndStops() {
        // The engine passes loop as an int; 0 here plays once at half volume on both channels.
        int handle = hdNativeInterface.PlaySound("sound.ogg", 0, 0.5f);
        ShadowMediaPlayer shadow = shadowOf(player(handle));
        assertEquals(State.STARTED, shadow.getState());
        assertEquals(0.5f, shadow.getLeftVolume(), 0);
        assertEquals(0.5f, shadow.getRightVolume(), 0);

        hdNativeInterface.PauseSound(handle);
        assertEquals(State.PAUSED, shadow.getState());
        hdNativeInterface.ResumeSound(handle);
        assertEquals(State.STARTED, shadow.getState());
        hdNativeInterface.SetVolume(handle, 0.25f);
        assertEquals(0.25f, shadow.getLeftVolume(), 0);
        assertEquals(0.25f, shadow.getRightVolume(), 0);

        // Stopping releases the player, so its shadow ends in END and the handle leaves the map.
        hdNativeInterface.StopSound(handle);
        assertEquals(State.END, shadow.getState());
        assertNull(player(handle));
    }

    @Test
    public void completedSoundIsReleasedAndReported() throws Exception {
        int handle = hdNativeInterface.PlaySound("sound.ogg", 0, 1f);
        ShadowMediaPlayer shadow = shadowOf(player(handle));
        // 200 ms covers the 100 ms length, so completion fires on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(State.END, shadow.getState());
        assertNull(player(handle));
        // The engine gets exactly one completion line, carrying the handle.
        assertEquals(asList("OnPlaySoundComplete " + handle), engine.lines());
    }

    @Test
    public void onlyLoopValueOneLoops() {
        // Only 1 counts as looping: 2 gives a non-looping player and a buffered loop of 0, while 1
        // gives -1.
        assertTrue(player(hdNativeInterface.PlaySound("sound.ogg", 1, 1f)).isLooping());
        assertFalse(player(hdNativeInterface.PlaySound("sound.ogg", 2, 1f)).isLooping());

        hdNativeInterface.PlayBufferedSound("sound.ogg", 1, 1f);
        hdNativeInterface.PlayBufferedSound("sound.ogg", 2, 1f);
        assertEquals(-1, bufferedPlaybacks().get(0).loop);
        assertEquals(0, bufferedPlaybacks().get(1).loop);
    }

    @Test
    public void bufferedSoundIsLoadedOnceAndPlayed() {
        hdNativeInterface.LoadBufferedSoundFile("sound.ogg");
        Map<String, Integer> sounds = ReflectionHelpers.getField(hdSoundPlayer.GetInstance(), "m_mapBufferedSound");
        Integer soundID = sounds.get("sound.ogg");
        assertNotNull(soundID);

        int handle = hdNativeInterface.PlayBufferedSound("sound.ogg", 0, 0.5f);
        // The first playback returns stream id 1, which is the handle.
        assertEquals(1, handle);
        ShadowSoundPool.Playback playback = bufferedPlaybacks().get(0);
        // The playback uses the id that the load stored for the filename.
        assertEquals((int) soundID, playback.soundId);
        assertEquals(0.5f, playback.leftVolume, 0);
        assertEquals(0.5f, playback.rightVolume, 0);
    }

    @Test
    public void missingFilePlaysNothing() {
        // A missing file still gets a handle but no player, and stopping that handle does nothing.
        // The buffered call returns 0 and plays nothing.
        int handle = hdNativeInterface.PlaySound("missing.ogg", 0, 1f);
        assertNull(player(handle));
        hdNativeInterface.StopSound(handle);

        assertEquals(0, hdNativeInterface.PlayBufferedSound("missing.ogg", 0, 1f));
        assertTrue(bufferedPlaybacks().isEmpty());
    }
}
