/*
 * Tests the static GameKeys helpers. It checks which key codes the getters return before and after
 * a canvas is set, which codes each is* check accepts, and how pressKey and releaseKey build the
 * held-key mask and the mask of newly set bits. Class setup reads the getters first, then starts
 * the emulator and sets a canvas, so every test runs with the emulator's codes. Because
 * pressedKeys and changedKeys are static, each test starts from zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameKeysTest {

    // getter results before setCanvas: left, right, fire, left soft, right soft
    private static int[] codesBeforeSetCanvas;

    @BeforeClass
    public static void setCanvasOnEmulatorDevice() {
        // This must run before Headless.main and setCanvas below: afterwards the getters return
        // the device's codes and these earlier values can no longer be read.
        codesBeforeSetCanvas = new int[] {GameKeys.getLeftKeyCode(), GameKeys.getRightKeyCode(),
                GameKeys.getFireKeyCode(), GameKeys.getLeftSoftKeyCode(),
                GameKeys.getRightSoftKeyCode()};
        // Starts the emulator headless so that a Canvas can be created and asked for its key
        // codes.
        org.microemu.app.Headless.main(new String[0]);
        GameKeys.setCanvas(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
    }

    @Before
    public void releaseAllKeys() {
        // Without this reset, bits pressed in one test would carry into the next, whose expected
        // masks assume that nothing is held.
        GameKeys.pressedKeys = 0;
        GameKeys.changedKeys = 0;
    }

    @Test
    public void setCanvasSetsDeviceKeyCodesAndRejectsNull() {
        assertEquals(1003, codesBeforeSetCanvas[0]);
        assertEquals(1004, codesBeforeSetCanvas[1]);
        assertEquals(1005, codesBeforeSetCanvas[2]);
        assertEquals(1000, codesBeforeSetCanvas[3]);
        assertEquals(2000, codesBeforeSetCanvas[4]);

        assertEquals(-3, GameKeys.getLeftKeyCode());
        assertEquals(-4, GameKeys.getRightKeyCode());
        assertEquals(-5, GameKeys.getFireKeyCode());
        assertEquals(-6, GameKeys.getLeftSoftKeyCode());
        assertEquals(-7, GameKeys.getRightSoftKeyCode());
        try {
            GameKeys.setCanvas(null);
            fail("null canvas accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void checksTellGameActions() {
        // reserved codes, accepted on any device
        assertTrue(GameKeys.isUp(1001));
        assertTrue(GameKeys.isDown(1002));
        assertTrue(GameKeys.isLeft(1003));
        assertTrue(GameKeys.isRight(1004));
        assertTrue(GameKeys.isFire(1005));
        assertTrue(GameKeys.isLeftSoft(1006));
        assertTrue(GameKeys.isRightSoft(1007));
        assertTrue(GameKeys.isClear(1008));
        // codes of 1000 or more never reach getGameAction
        assertFalse(GameKeys.isUp(1002));
        // the device's codes, and getGameAction for the rest
        assertTrue(GameKeys.isUp(-1));
        assertTrue(GameKeys.isDown(-2));
        assertTrue(GameKeys.isFire(-5));
        assertTrue(GameKeys.isClear(-8));
        assertFalse(GameKeys.isUp('1'));
        // extra fire codes and the soft keys' letters
        assertTrue(GameKeys.isFire(13));
        assertTrue(GameKeys.isFire('@'));
        assertTrue(GameKeys.isLeftSoft('q'));
        assertTrue(GameKeys.isRightSoft('p'));
        assertFalse(GameKeys.isRightSoft('q'));
        // the left and right codes are star and hash, not directions
        assertFalse(GameKeys.isLeft(-3));
        assertFalse(GameKeys.isRight(-4));
        // The two codes set different bits. -3 sets 0x8000, and -4 sets 0x10000, the same bit that
        // '#' sets in the next test.
        assertEquals(0x8000, GameKeys.pressKey(-3));
        assertEquals(0x18000, GameKeys.pressKey(-4));
        // 0 matches nothing
        assertFalse(GameKeys.isUp(0));
    }

    @Test
    public void pressAndReleaseKeepHeldBits() {
        assertEquals(0x1, GameKeys.pressKey(-1));
        assertEquals(0x1, GameKeys.changedKeys);
        // a repeated press changes nothing
        assertEquals(0x1, GameKeys.pressKey(-1));
        assertEquals(0, GameKeys.changedKeys);
        // '3' sets its digit bit, shared with 'u' and 'i'
        assertEquals(0x101, GameKeys.pressKey('3'));
        assertEquals(0x100, GameKeys.changedKeys);
        // 'u' shares the bit that '3' already set, so the mask stays 0x101.
        assertEquals(0x101, GameKeys.pressKey('u'));
        // Reserved fire code 1005 sets 0x10, the bit that code 13 clears further down.
        assertEquals(0x111, GameKeys.pressKey(1005));
        assertEquals(0x10111, GameKeys.pressKey('#'));
        // 'w' sets 0x20000, which a release of 'q' clears later.
        assertEquals(0x30111, GameKeys.pressKey('w'));
        assertEquals(0x70111, GameKeys.pressKey('p'));
        // Space sets 0x20, so changedKeys holds only that newly set bit.
        assertEquals(0x70131, GameKeys.pressKey(' '));
        assertEquals(0x20, GameKeys.changedKeys);

        // a release clears what its press set and leaves changedKeys alone
        assertEquals(0x70130, GameKeys.releaseKey(-1));
        assertEquals(0x20, GameKeys.changedKeys);
        assertEquals(0x70030, GameKeys.releaseKey('i'));
        // '0' shares its bit with space
        assertEquals(0x70010, GameKeys.releaseKey('0'));
        // 13 counts as fire, so its release clears the 0x10 set by 1005.
        assertEquals(0x70000, GameKeys.releaseKey(13));
        assertEquals(0x60000, GameKeys.releaseKey('#'));
        assertEquals(0x40000, GameKeys.releaseKey('q'));
        // 'o' clears the 0x40000 that 'p' set, leaving no bit held.
        assertEquals(0, GameKeys.releaseKey('o'));
    }
}
