/**
 * Keeps the last player event that SoundPlayer received, where the game reads it.
 */
public final class PlayerEventSink {

    // slot index of the last event's player, or -1 when the player is in no slot or no event came
    public static volatile int playerIndex = -1;
    // type of the last event, such as PlayerListener.END_OF_MEDIA, or null when no event came
    public static volatile String eventType;

    /**
     * Stores a player event.
     *
     * @param aPlayerIndex slot index of the player, or -1
     * @param anEventType  event type from PlayerListener.playerUpdate
     */
    public static void dispatch(int aPlayerIndex, String anEventType) {
        playerIndex = aPlayerIndex;
        eventType = anEventType;
    }
}
