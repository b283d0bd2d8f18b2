/*
 * Exercises the engine's audio entry points on EActivity: background music through one static
 * MediaPlayer, and short sounds through a SoundPool indexed by slot. The music test relies on
 * Robolectric's MediaPlayer shadow with a fixed duration for every source. The sound test swaps in
 * a mocked SoundPool after init so that play, volume, rate and stop calls can be verified. It
 * keeps the real pool's load listener so it can report a finished load by hand.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.gardato.engine.EActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.ShadowELib;

public class AudioTest extends GameTestBase {
    @Test
    public void musicLoadsPlaysSeeksAndReportsItsEnd() {
        // Every data source gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertTrue(EActivity.bgload("music.ogg"));
        MediaPlayer player = EActivity.bgMusicPlayer;
        // A second load of the file that is already loaded returns false.
        assertFalse(EActivity.bgload("music.ogg"));
        EActivity.bgplay(true, 0);
        assertTrue(player.isLooping() && EActivity.bgisplaying());
        // An argument of -1 asks for the current position, which is 0 straight after starting.
        assertEquals(0, EActivity.bgSeek(-1));
        EActivity.bgstop();
        assertFalse(EActivity.bgisplaying());
        // The music plays from 700 ms without looping. The start is applied through the main
        // looper, which is why the looper is drained before checking.
        EActivity.bgplay(false, 700);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isLooping());
        assertEquals(700, EActivity.bgSeek(-1));
        // A non-negative argument seeks and returns 0. The move is posted to the main looper, so
        // the position reads 100 only after idling.
        assertEquals(0, EActivity.bgSeek(100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, player.getCurrentPosition());
        EActivity.bgvol(0.25f);
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);
        // The end of playback reaches the engine as respond(11, 0, 0).
        shadowOf(player).invokeCompletionListener();
        assertEquals(Arrays.asList("respond(11, 0, 0)"), ShadowELib.calls("respond"));

        // After unloading, the player reference is null. A failed load of a missing asset leaves
        // it null, and a later load of a real file succeeds again.
        EActivity.bgunload();
        assertNull(EActivity.bgMusicPlayer);
        assertFalse(EActivity.bgload("missing.ogg"));
        assertNull(EActivity.bgMusicPlayer);
        assertTrue(EActivity.bgload("music.ogg"));
    }

    @Test
    public void soundsLoadPlayAndFollowThePause() throws Exception {
        // The first init sets two slots. Its pool's load listener is read from the shadow before
        // the pool is replaced, because load reports later come through that listener.
        EActivity.mscinit(2);
        SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowOf(EActivity.soundPool), "listener");
        // A second init leaves the slot count at 2.
        EActivity.mscinit(5);
        assertEquals(2, EActivity.soundSlots);
        SoundPool pool = mock(SoundPool.class);
        EActivity.soundPool = pool;
        when(pool.load(any(AssetFileDescriptor.class), anyInt())).thenReturn(7);
        // play returns stream id 3 on the first call and 4 on every later call.
        when(pool.play(anyInt(), anyFloat(), anyFloat(), anyInt(), anyInt(), anyFloat())).thenReturn(3, 4);

        // mscloadsound blocks until the load is reported, so it runs on its own thread. The thread
        // must still be waiting 300 ms after the pool's load call. Reporting sample 7 as loaded
        // with status 0 must then let it finish.
        Thread loader = new Thread(() -> EActivity.mscloadsound(0, "music.ogg"));
        loader.start();
        verify(pool, timeout(5000)).load(any(AssetFileDescriptor.class), anyInt());
        loader.join(300);
        assertTrue("waits for the load to report", loader.isAlive());
        loaded.onLoadComplete(pool, 7, 0);
        loader.join(5000);
        assertFalse(loader.isAlive());

        EActivity.mscplay(0);
        // A play starts sample 7 at zero volume, priority 0, looping without end (-1) and rate
        // 0.99, and stream 3 is kept for the slot.
        verify(pool).play(7, 0f, 0f, 0, -1, 0.99f);
        EActivity.mscvolume(0, 1.0f);
        // Volume and pitch of 1.0 both reach stream 3 as 0.99.
        verify(pool).setVolume(3, 0.99f, 0.99f);
        EActivity.mscpitch(0, 1.0f);
        verify(pool).setRate(3, 0.99f);
        // Stopping mutes stream 3 rather than calling stop. A volume change while the slot is
        // stopped keeps it muted, so setVolume(3, 0, 0) is seen twice.
        EActivity.mscstop(0);
        verify(pool).setVolume(3, 0f, 0f);
        EActivity.mscvolume(0, 0.5f);
        verify(pool, times(2)).setVolume(3, 0f, 0f);

        // Pausing the app stops a playing stream, and resuming plays its sample again. A slot
        // stopped before the pause is not restarted, so only one play is counted after
        // clearInvocations.
        EActivity.mscplay(0);
        EActivity.mscpaused(true);
        verify(pool).stop(3);
        clearInvocations(pool);
        EActivity.mscpaused(false);
        verify(pool).play(7, 0f, 0f, 0, -1, 0.99f);
        EActivity.mscstop(0);
        EActivity.mscpaused(true);
        EActivity.mscpaused(false);
        verify(pool, times(1)).play(7, 0f, 0f, 0, -1, 0.99f);
        // Unloading frees sample 7 in the pool and sets the slot's sample id back to 0.
        EActivity.mscunload(0);
        verify(pool).unload(7);
        assertEquals(0, EActivity.soundIds[0]);
    }
}
