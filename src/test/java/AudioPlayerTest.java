/*
 * Checks the play state AudioPlayer reports after each call, inside the MIDlet that Game.launch
 * starts in the emulator. The first test expects one hold on playback: a second player is refused
 * while another plays, pause and resume keep the state, and a one-shot sound that runs to its end
 * gives the hold up. The second expects a sound with no player to leave no hold behind, and a
 * stopped loop to start over on resume and hold playback again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AudioPlayerTest {

    /**
     * Short names for the three states every assertion compares against.
     */
    static final int PLAYING = AudioPlayer.STATE_PLAYING, PAUSED = AudioPlayer.STATE_PAUSED, STOPPED = AudioPlayer.STATE_STOPPED;

    @Test
    public void playsPausesAndStopsOneSoundAtATime() throws Exception {
        Game.launch();
        // beep.wav lasts one second.
        AudioPlayer a = new AudioPlayer("/beep.wav", AudioPlayer.MIME_WAV, false);
        AudioPlayer b = new AudioPlayer("/beep.wav", AudioPlayer.MIME_WAV, false);
        a.play();
        assertEquals(PLAYING, a.getState());
        b.play();
        assertEquals("only one sound plays at a time", STOPPED, b.getState());
        a.pause();
        assertEquals(PAUSED, a.getState());
        a.resume();
        assertEquals(PLAYING, a.getState());
        a.stop();
        assertEquals(STOPPED, a.getState());
        // MicroEmulator's player reports the end of its media when it is stopped; let those
        // reports pass.
        Thread.sleep(300);

        b.play();
        assertEquals(PLAYING, b.getState());
        // Polls at most 60 times 50 ms, three seconds for the one-second sound, and leaves as soon
        // as b is no longer playing.
        for (int i = 0; i < 60 && b.getState() == PLAYING; i++) {
            Thread.sleep(50);
        }
        assertEquals("a one-shot sound stops at its end", STOPPED, b.getState());
        // a plays and stops here only to show that b's end gave the hold up; b then plays again
        // from its ended state.
        a.play();
        assertEquals(PLAYING, a.getState());
        a.stop();
        b.play();
        assertEquals("the ended sound plays again", PLAYING, b.getState());
        b.stop();
    }

    @Test
    public void anUnplayableSoundFreesTheFlagAndAStoppedLoopResumes() throws Exception {
        Game.launch();
        // MicroEmulator has no player for tone sequences
        AudioPlayer unplayable = new AudioPlayer("/beep.wav", AudioPlayer.MIME_TONE_SEQ, false);
        AudioPlayer loop = new AudioPlayer("/beep.wav", AudioPlayer.MIME_WAV, true);
        AudioPlayer other = new AudioPlayer("/beep.wav", AudioPlayer.MIME_WAV, false);
        unplayable.play();
        assertEquals(STOPPED, unplayable.getState());
        loop.play();
        assertEquals("the unplayable sound holds nothing", PLAYING, loop.getState());
        loop.stop();
        loop.resume();
        assertEquals("the stopped loop starts over", PLAYING, loop.getState());
        other.play();
        assertEquals("and holds the flag", STOPPED, other.getState());
        loop.stop();
    }
}
