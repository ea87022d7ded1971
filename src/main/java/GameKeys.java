/*
 * Translates device key codes into game keys and keeps a bitmask of the keys held, all in static
 * state shared by every caller. setCanvas must run first: it stores the Canvas used for
 * game-action lookups and fixes the platform key codes. Each is* predicate classifies one code by
 * a reserved value in the 1001–1008 range, the platform code or the Canvas game action. pressKey
 * and releaseKey run these predicates to set or clear bits in pressedKeys, and the get*KeyCode
 * methods hand out codes the predicates recognise.
 */
import javax.microedition.lcdui.Canvas;

public final class GameKeys {

    /**
     * Canvas class must be initialized by method 
     * {@link #setCanvas(Canvas)} before any other methods of GameKeys 
     * are used.
     */
    private static Canvas canvas;
    
    // platform specific key codes
    private static int upKeyCode;
    /**
     * The direction, fire and clear codes stay 0 until setCanvas runs, which is why every
     * predicate rejects 0 before comparing against these fields.
     */
    private static int downKeyCode;
    private static int leftKeyCode;
    private static int rightKeyCode;
    private static int fireKeyCode;
    private static int clearKeyCode;
    /**
     * The soft-key codes start at 1000 and 2000 instead of 0, so before setCanvas
     * getLeftSoftKeyCode returns 1000 rather than its reserved fallback 1006.
     */
    private static int leftSoftKeyCode = 1000;
    private static int rightSoftKeyCode = 2000;
    
    // bitmask of held keys, and the bits changed by the last key press
    public static int pressedKeys;
    /**
     * Holds the bits that the latest pressKey call set and that were not already held; releaseKey
     * does not touch it.
     */
    public static int changedKeys;
    
    /**
     * Initializes the GameKeys. Sets the key codes used for the game keys.
     * This method must be called before any other methods.
     *
     * @param aCanvas a Canvas instance, displayable, on which keypresses
     *                occur
     *
     * @exception IllegalArgumentException if {@code aCanvas == null}
     */
    public static void setCanvas(Canvas aCanvas) {
        // The check comes before any assignment, so a null argument leaves the earlier canvas and
        // key codes as they were.
        if (aCanvas == null) {
            throw new IllegalArgumentException("n");
        }
        
        canvas = aCanvas;
        // fixed key codes
        upKeyCode = -1; downKeyCode = -2; leftKeyCode = -3; rightKeyCode = -4;
        fireKeyCode = -5; clearKeyCode = -8;
        // The soft-key defaults are replaced here too, so afterwards getLeftSoftKeyCode and
        // getRightSoftKeyCode return -6 and -7.
        leftSoftKeyCode = -6; rightSoftKeyCode = -7;        
    }   
    
    //------------------------ Key guessing methods --------------------------//

    //--------------------------------------------------------------------------
    // isUp
    public static final boolean isUp (int keyCode) {
        // Without this, a 0 code would match upKeyCode while it is still 0 before setCanvas.
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1001) return true; 
        
        if (keyCode != upKeyCode) { 
            // Only codes below 1000 reach getGameAction, so reserved values and the 1000/2000 soft
            // defaults are never looked up; canvas must already be set.
            if (keyCode < 1000 && canvas.getGameAction(keyCode) == Canvas.UP) 
                return true;
            return false;
        }
        return true;
    }
    //--------------------------------------------------------------------------
    // isDown
    public static final boolean isDown (int keyCode) {
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1002) return true; 

        if (keyCode != downKeyCode) { 
            if (keyCode < 1000 && canvas.getGameAction(keyCode) == Canvas.DOWN) 
                return true;
            return false;
        }
        return true;
    }
    //--------------------------------------------------------------------------
    // isLeft
    public static final boolean isLeft (int keyCode) {
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1003) return true; 
            
        // the left key code itself is handled as the star key
        if (keyCode != leftKeyCode) { 
            if (keyCode < 1000 && canvas.getGameAction(keyCode) == Canvas.LEFT) 
                return true;
            return false;
        }
        // Reached only when keyCode equals leftKeyCode, so pressKey falls through to isStar: with
        // leftKeyCode -3, a press sets the star bit 0x8000, and no direction bit unless the Canvas
        // reports another game action for -3.
        return false;
    }
    //--------------------------------------------------------------------------
    // isRight
    public static final boolean isRight (int keyCode) {
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1004) return true; 
            
        // the right key code itself is handled as the hash key
        if (keyCode != rightKeyCode) { 
            if (keyCode < 1000 && canvas.getGameAction(keyCode) == Canvas.RIGHT) 
                return true;
            return false;
        }
        // As in isLeft, the platform right code is refused so that pressKey records it through
        // isHash as 0x10000.
        return false;
    }
    //--------------------------------------------------------------------------
    // isFire
    public static final boolean isFire (int keyCode) {
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1005) return true; 

        if (keyCode != fireKeyCode) { 
            // extra key codes accepted as fire
            switch (keyCode) {
                // These four codes count as fire whatever the Canvas reports, and are checked
                // before getGameAction.
                case 64:                
                case 46: return true;
                case 13:
                case -10:
                    return true;
            }            
            
            if (keyCode < 1000 && canvas.getGameAction(keyCode) == Canvas.FIRE)
                return true;
            
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------
    // isClear
    public static final boolean isClear (int keyCode) {
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1008) return true; 

        // Clear has no game-action fallback: only 1008 and clearKeyCode (-8 after setCanvas)
        // match.
        if (keyCode != clearKeyCode) { 
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------
    // isLeftSoft
    public static final boolean isLeftSoft (int keyCode) {
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1006) return true; 

        // Besides the platform code, two fixed codes count as left soft; isRightSoft uses its own
        // pair the same way.
        if (keyCode != leftSoftKeyCode) { 
            switch (keyCode) {
                case 119:
                case 113:
                    return true;
            }            
            return false;
        }
        return true;
    }
    //--------------------------------------------------------------------------
    // isRightSoft
    public static final boolean isRightSoft (int keyCode) {
        if (keyCode == 0) return false;
        // consider reserved values first
        if (keyCode == 1007) return true; 

        if (keyCode != rightSoftKeyCode) { 
            switch (keyCode) {
                case 112:
                case 111:
                    return true;
            }
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------
    // isStar
    private static boolean isStar(int keyCode) {
        if (keyCode == 0) { return false; }
        // Accepts the '*' character (42) or the platform left code, so after setCanvas both 42 and
        // -3 return true.
        if (keyCode != '*' && keyCode != leftKeyCode) {
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------
    // isHash
    private static boolean isHash(int keyCode) {
        if (keyCode == 0) { return false; }
        if (keyCode != '#' && keyCode != rightKeyCode) {
            return false;
        }
        return true;
    }
        
    /**
     * Each getter falls back to the reserved code its predicate accepts while the platform code is
     * 0: before setCanvas getFireKeyCode returns 1005, which isFire accepts; afterwards it returns
     * -5.
     */
    public static final int getLeftKeyCode() { 
        if (leftKeyCode == 0) return 1003;
        return leftKeyCode;
    }
    public static final int getRightKeyCode() {
        if (rightKeyCode == 0) return 1004;
        return rightKeyCode;        
    }
    public static final int getFireKeyCode() {
        if (fireKeyCode == 0) return 1005;
        return fireKeyCode;
    }    
    public static final int getLeftSoftKeyCode() {
        if (leftSoftKeyCode == 0) return 1006;
        return leftSoftKeyCode;
    }    
    public static final int getRightSoftKeyCode() {
        if (rightSoftKeyCode == 0) return 1007;
        return rightSoftKeyCode;
    }
    

    /**
     * Bit layout: up 0x1, down 0x2, left 0x4, right 0x8, fire 0x10, digits 0–9 on bits 5–14, star
     * 0x8000, hash 0x10000, left soft 0x20000, right soft 0x40000. The two if-chains are
     * independent, so one code can set a direction or fire bit plus one bit from the second chain;
     * within a chain only the first matching test applies.
     */
    public static int pressKey(int keyCode) {
        int old = pressedKeys;
        if (isFire(keyCode)) { pressedKeys |= 0x10; }
        else if (isLeft(keyCode)) { pressedKeys |= 0x4; }
        else if (isRight(keyCode)) { pressedKeys |= 0x8; }
        else if (isUp(keyCode)) { pressedKeys |= 0x1; }
        else if (isDown(keyCode)) { pressedKeys |= 0x2; }
        // Digit bits share positions with the space and letter bits: '3' gives 1 << (3 + 5) =
        // 0x100, the same bit as 'u' and 'i', and '0' gives 0x20 like space, so pressedKeys cannot
        // tell these keys apart.
        if (keyCode >= '0' && keyCode <= '9') {
           pressedKeys |= 1 << ((keyCode - '0') + 5);
        } else if (isStar(keyCode)) { pressedKeys |= 0x8000; }
        else if (isHash(keyCode)) { pressedKeys |= 0x10000; }
        else if (isLeftSoft(keyCode)) { pressedKeys |= 0x20000; }
        else if (isRightSoft(keyCode)) { pressedKeys |= 0x40000; }
        else if (keyCode == leftKeyCode) { pressedKeys |= 0x8000; }
        else if (keyCode == rightKeyCode) { pressedKeys |= 0x10000; }
                
        else if (keyCode == ' ') { pressedKeys |= 0x20; }

        else if (keyCode == 'e' || keyCode == 'r')      { pressedKeys |= 0x00040; }
        else if (keyCode == 't' || keyCode == 'y' || keyCode == 'z') { pressedKeys |= 0x00080; }
        else if (keyCode == 'u' || keyCode == 'i')      { pressedKeys |= 0x00100; }
        else if (keyCode == 'd' || keyCode == 'f')      { pressedKeys |= 0x00200; }
        else if (keyCode == 'g' || keyCode == 'h')      { pressedKeys |= 0x00400; }
        else if (keyCode == 'j' || keyCode == 'k')      { pressedKeys |= 0x00800; }
        else if (keyCode == 'x' || keyCode == 'c')      { pressedKeys |= 0x01000; }
        else if (keyCode == 'v' || keyCode == 'b')      { pressedKeys |= 0x02000; }
        else if (keyCode == 'n' || keyCode == 'm')      { pressedKeys |= 0x04000; }

        // Bits are only ORed in, so this XOR equals the newly set bits; pressing an already held
        // key yields 0.
        changedKeys = pressedKeys ^ old;

        return pressedKeys;
    }

    /**
     * Runs the same tests in the same order as pressKey but clears bits. Because bits are shared,
     * releasing '1' also clears the 0x40 bit held for 'e' or 'r'.
     */
    public static int releaseKey(int keyCode) {
        if (isFire(keyCode)) { pressedKeys &= ~0x10; }
        else if (isLeft(keyCode)) { pressedKeys &= ~0x4; }
        else if (isRight(keyCode)) { pressedKeys &= ~0x8; }
        else if (isUp(keyCode)) { pressedKeys &= ~0x1; }
        else if (isDown(keyCode)) { pressedKeys &= ~0x2; }
        if (keyCode >= '0' && keyCode <= '9') {
           pressedKeys &= ~(1 << ((keyCode - '0') + 5));
        } else if (isStar(keyCode)) { pressedKeys &= ~0x8000; }
        else if (isHash(keyCode)) { pressedKeys &= ~0x10000; }
        else if (isLeftSoft(keyCode)) { pressedKeys &= ~0x20000; }
        else if (isRightSoft(keyCode)) { pressedKeys &= ~0x40000; }
        
        else if (keyCode == leftKeyCode) { pressedKeys &= ~0x8000; }
        else if (keyCode == rightKeyCode) { pressedKeys &= ~0x10000; }
        
        else if (keyCode == ' ') { pressedKeys &= ~0x20; }

        else if (keyCode == 'e' || keyCode == 'r')      { pressedKeys &= ~0x00040; }
        else if (keyCode == 't' || keyCode == 'y' || keyCode == 'z') { pressedKeys &= ~0x00080; }
        else if (keyCode == 'u' || keyCode == 'i')      { pressedKeys &= ~0x00100; }
        else if (keyCode == 'd' || keyCode == 'f')      { pressedKeys &= ~0x00200; }
        else if (keyCode == 'g' || keyCode == 'h')      { pressedKeys &= ~0x00400; }
        else if (keyCode == 'j' || keyCode == 'k')      { pressedKeys &= ~0x00800; }
        else if (keyCode == 'x' || keyCode == 'c')      { pressedKeys &= ~0x01000; }
        else if (keyCode == 'v' || keyCode == 'b')      { pressedKeys &= ~0x02000; }
        else if (keyCode == 'n' || keyCode == 'm')      { pressedKeys &= ~0x04000; }
        
        return pressedKeys;
    }

}
