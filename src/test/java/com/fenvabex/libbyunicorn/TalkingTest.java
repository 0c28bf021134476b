/*
 * Tests talking end to end through WJUtils messages: the test sends codes 45 to 48 with
 * sendMessage, and what the game would get back through call_cpp_back lands in a queue the test
 * polls. The microphone yields a rising byte counter, so played audio can be checked byte for
 * byte, and the audio track listener records each written chunk and the track's left volume.
 * Messages are handled when the main looper is idled after each send, while recording and playing
 * run on their own threads, which is why the test waits and polls.
 */
package com.fenvabex.libbyunicorn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TalkingTest.ShadowWJUtils.class)
public class TalkingTest {
    /** The game's side of call_cpp_back. */
    @Implements(WJUtils.class)
    public static class ShadowWJUtils {
        /**
         * Static so the shadowed static call_cpp_back can reach it; setUp clears it before each
         * test.
         */
        static final BlockingQueue<String> toGame = new LinkedBlockingQueue<>();

        @Implementation
        protected static void call_cpp_back(String param) {
            toGame.add(param);
        }
    }

    /**
     * Counts the bytes handed out by the microphone; each byte is the counter's low 8 bits, so
     * byte i of a record equals (byte) i.
     */
    private final AtomicInteger micBytes = new AtomicInteger();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final List<Float> volumes = new CopyOnWriteArrayList<>();
    private final CompletableFuture<Void> playingHeld = new CompletableFuture<>();
    private volatile CompletableFuture<Void> holdPlaying = CompletableFuture.completedFuture(null);

    @Before
    public void setUp() {
        ShadowWJUtils.toGame.clear();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) micBytes.getAndIncrement();
                }
                // Each read sleeps 2 ms, so a recording fills gradually.
                LockSupport.parkNanos(2_000_000);
                return sizeInBytes;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> {
            played.write(audioData, 0, audioData.length);
            // The track's mLeftVolume is read by reflection to record the volume each write played
            // at.
            volumes.add(ReflectionHelpers.getField(track, "mLeftVolume"));
            // The first write completes playingHeld; an incomplete holdPlaying then blocks the
            // playing thread inside write so a test can act mid-playback.
            playingHeld.complete(null);
            holdPlaying.join();
        });
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void gameRecordsAndPlaysBackThroughWJUtils() throws Exception {
        // As the assertions show, the fourth value 1 turns on playback after stopping and the
        // fifth, 0.6, is its volume.
        record("1.0,1.2,0.8,1,0.6");
        int recorded = micBytes.get();
        assertEquals(Arrays.asList("started", "stoped"), Arrays.asList(next(), next()));
        send(47, "0.5");
        assertEquals(Arrays.asList("started", "stoped"), Arrays.asList(next(), next()));
        send(48, "1");

        byte[] bytes = played.toByteArray();
        // Two playbacks of one record: the byte at i equals i modulo the record length, as the
        // microphone counted them.
        assertEquals(2 * recorded, bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            assertEquals((byte) (i % recorded), bytes[i]);
        }
        // The first write ran at the automatic volume 0.6, the last at 0.5 from message 47.
        assertEquals(Arrays.asList(0.6f, 0.5f), Arrays.asList(volumes.get(0), volumes.get(volumes.size() - 1)));
    }

    @Test
    public void talkingRules() throws Exception {
        // Four values are too few, so after 200 ms the microphone still has not been read.
        send(45, "1.0,1.0,1.0,1");
        Thread.sleep(200);
        assertEquals("fewer than five values start no recording", 0, micBytes.get());

        // Fourth value 0, so stopping plays nothing; 47 then plays with its thread held in the
        // first write, 48 with "0" stops it silently, and after release the next 47 plays through
        // and reports stoped once.
        record("1.0,1.0,1.0,0,1");
        holdPlaying = new CompletableFuture<>();
        send(47, "1");
        playingHeld.get(5, TimeUnit.SECONDS);
        send(48, "0");
        holdPlaying.complete(null);
        send(47, "1");
        assertEquals("48 with \"0\" stops without stoped", Arrays.asList("started", "started", "stoped"), Arrays.asList(next(), next(), next()));
    }

    /** 45 with the param, then 46 once the microphone has given some samples. */
    private void record(String param) throws InterruptedException {
        send(45, param);
        // Waits up to about 5 s for 10000 microphone bytes before stopping, so the record holds
        // samples.
        for (int i = 0; i < 5000 && micBytes.get() < 10000; i++) {
            Thread.sleep(1);
        }
        send(46, "");
    }

    private static void send(int what, String param) {
        WJUtils.sendMessage(what, param);
        // Idling runs the queued message on the main looper, here on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next() throws InterruptedException {
        // Gives null after 5 s without a report, which fails the equality checks.
        return ShadowWJUtils.toGame.poll(5, TimeUnit.SECONDS);
    }
}
