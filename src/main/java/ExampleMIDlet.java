/*
 * Shows a canvas that lists the held and newly changed key bits kept in GameKeys and the last
 * player event stored in PlayerEventSink, and repaints after each key press and release. startApp
 * hands the canvas to GameKeys, loads a beep and a music track into a two-slot SoundPlayer and
 * plays the music once. Each fire key plays the beep, and destroyApp closes every slot.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Example game: plays music at start and a sound at each fire key, and shows
 * the held keys and the last player event.
 */
public final class ExampleMIDlet extends MIDlet {

    private SoundPlayer soundPlayer;
    // slot of the sound that fire plays
    private int fireSound;

    private final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            // Hex makes each key's bit readable: for example, -1 and '3' held together show as
            // 101.
            g.drawString("pressedKeys " + Integer.toHexString(GameKeys.pressedKeys),
                    2, 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("changedKeys " + Integer.toHexString(GameKeys.changedKeys),
                    2, 22, Graphics.TOP | Graphics.LEFT);
            g.drawString("player " + PlayerEventSink.playerIndex + " " + PlayerEventSink.eventType,
                    2, 42, Graphics.TOP | Graphics.LEFT);
        }

        protected void keyPressed(int keyCode) {
            GameKeys.pressKey(keyCode);
            if (GameKeys.isFire(keyCode)) {
                soundPlayer.play(fireSound, 1);
            }
            repaint();
        }

        protected void keyReleased(int keyCode) {
            GameKeys.releaseKey(keyCode);
            repaint();
        }
    };

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        GameKeys.setCanvas(canvas);
        soundPlayer = new SoundPlayer(2);
        // loadPlayer returns the lowest free slot, so the beep gets slot 0 and the music slot 1.
        fireSound = soundPlayer.loadPlayer("/beep.wav");
        soundPlayer.play(soundPlayer.loadPlayer("/music.mid"), 1);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // An index of -1 closes every slot rather than a single one.
        soundPlayer.close2(-1);
    }
}
