/*
 * Tests slot allocation, closing, looping and the slot index that player events carry, using real
 * resources and PlayerEventSink. PlayerEventSink is static, so it is cleared before each test. Two
 * tests swap a logging proxy into slot 0 through reflection to check the exact order of Player and
 * VolumeControl calls made by play, setVolume and setMuted. Each test ends by closing every slot,
 * so no player stays open into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SoundPlayerTest {

    private SoundPlayer sound = new SoundPlayer(2);

    // calls made on a recording player: method names, and "setLevel 40" for its VolumeControl
    private final Vector calls = new Vector();

    @Before
    public void clearSink() {
        PlayerEventSink.dispatch(-1, null);
    }

    @After
    public void closeAll() {
        sound.close2(-1);
    }

    /** Waits a few seconds at most for an event of that type, and returns its player index. */
    private static int awaitEvent(String eventType) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds in all, because the event arrives
        // some time after play returns.
        for (int i = 0; i < 50 && !eventType.equals(PlayerEventSink.eventType); i++) {
            Thread.sleep(100);
        }
        assertEquals(eventType, PlayerEventSink.eventType);
        return PlayerEventSink.playerIndex;
    }

    /** Puts into slot 0 a player that records the calls made on it and on its VolumeControl. */
    private void putRecordingPlayer() throws Exception {
        InvocationHandler recorder = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // The VolumeControl proxy reuses this handler, so its setLevel calls land in the
                // same log; getControl itself is never logged.
                if (method.getName().equals("getControl")) {
                    return Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class[] {VolumeControl.class}, this);
                }
                calls.addElement(method.getName().equals("setLevel")
                        ? "setLevel " + args[0] : method.getName());
                // Primitive return types get a zero, because a proxy handler that returns null for
                // a long or int makes the call throw NullPointerException.
                if (method.getReturnType() == long.class) {
                    return Long.valueOf(0);
                }
                return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
            }
        };
        // Reaches the private players array by reflection and overwrites slot 0, so play(0, ...)
        // acts on the proxy without loading a resource.
        Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        ((Player[]) players.get(sound))[0] = (Player) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {Player.class}, recorder);
    }

    @Test
    public void loadPlayerTakesLowestFreeSlot() {
        assertEquals(0, sound.loadPlayer("/beep.wav"));
        assertEquals(1, sound.loadPlayer("/music.mid"));
        assertEquals(-1, sound.loadPlayer("/beep.wav"));
        sound.close2(0);
        // A missing resource gives -1 even with slot 0 free, and it leaves that slot free for the
        // next load.
        assertEquals(-1, sound.loadPlayer("/missing.wav"));
        assertEquals(0, sound.loadPlayer("/music.mid"));
    }

    @Test
    public void playRunsSoundToItsEnd() throws Exception {
        sound.play(sound.loadPlayer("/beep.wav"), 1);
        assertEquals(0, awaitEvent(PlayerListener.END_OF_MEDIA));
    }

    @Test
    public void repeatCountZeroLoopsUntilStop2() throws Exception {
        sound.play(sound.loadPlayer("/beep.wav"), 0);
        // the sound lasts 0.2 s
        Thread.sleep(1000);
        assertNull(PlayerEventSink.eventType);
        sound.stop2();
        assertEquals(0, awaitEvent(PlayerListener.END_OF_MEDIA));
    }

    @Test
    public void close2FreesOneOrEverySlot() {
        sound.loadPlayer("/beep.wav");
        sound.loadPlayer("/music.mid");
        sound.close2(1);
        assertEquals(1, sound.loadPlayer("/beep.wav"));
        sound.close2(-1);
        assertEquals(0, sound.loadPlayer("/music.mid"));
        assertEquals(1, sound.loadPlayer("/music.mid"));
    }

    @Test
    public void setVolumeReachesCurrentPlayer() throws Exception {
        putRecordingPlayer();
        sound.setVolume(40);
        // Setting the volume before any play makes no call, yet the level is kept: the next play
        // sets it both before and after start.
        assertEquals(0, calls.size());
        sound.play(0, 1);
        assertEquals("[stop, setMediaTime, setLoopCount, setLevel 40, start, setLevel 40]",
                calls.toString());
        calls.removeAllElements();
        sound.setVolume(70);
        sound.setVolume(-1);
        assertEquals("[setLevel 70]", calls.toString());
    }

    @Test
    public void mutedDropsPlay() throws Exception {
        putRecordingPlayer();
        sound.play(0, 1);
        calls.removeAllElements();
        sound.setMuted(true);
        sound.play(0, 1);
        // While muted, play still stops the slot but does not start it.
        assertEquals("[stop]", calls.toString());
        calls.removeAllElements();
        sound.setMuted(false);
        sound.play(0, 3);
        // No setLevel appears here, because setVolume was never called on this instance.
        assertEquals("[stop, setMediaTime, setLoopCount, start]", calls.toString());
    }

    @Test
    public void eventsCarryPlayerSlot() throws Exception {
        sound.loadPlayer("/beep.wav");
        sound.play(sound.loadPlayer("/music.mid"), 1);
        assertEquals(1, awaitEvent(PlayerListener.END_OF_MEDIA));

        // Index 1 with a null type, so reading -1 below proves that the listener wrote the index
        // rather than an old value remaining.
        PlayerEventSink.dispatch(1, null);
        Player unslotted = Manager.createPlayer(ResourceLoader.openStream("/beep.wav"), "audio/x-wav");
        // This player sits in no slot, so SoundPlayer reports index -1 for its events.
        unslotted.addPlayerListener(sound);
        unslotted.start();
        assertEquals(-1, awaitEvent(PlayerListener.END_OF_MEDIA));
        unslotted.close();
    }
}
