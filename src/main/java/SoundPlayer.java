import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The SoundPlayer class handles sound data (audio & MIDI) that is loaded as 
 * Player objects from resources.  One instance can handle multiple players at 
 * once.  The instance allows players to be loaded from the resources, played or 
 * stopped, and closed.
 *
 */
public final class SoundPlayer implements PlayerListener {

    private static ResourceLoader loader = new ResourceLoader();
    /**
     * This equals players.length, and close2 with a negative index walks this many slots.
     */
    private int playerCount;
    private Player[] players;
    /**
     * -1 means no player is current. stopCurrent and applyVolume act only on a current player.
     */
    private int currentPlayer = -1;
    
    /**
     * -1 means no volume is set, and applyVolume does nothing until setVolume gives a value of 0
     * or more. A later negative value leaves levels already set in place.
     */
    private int volume = -1;
           
    /* Arrays of common supported audio formats, in the same order. */
    private static final String[] mimeTypes = {
        "audio/midi"  ,
        "audio/amr"   ,
        "audio/mpeg"  ,
        "audio/x-wav" ,
        "audio/x-mmf"
    };    
    /**
     * This array runs parallel to mimeTypes: the extension at index i selects the type at index i.
     * A new format must go into both arrays at the same position.
     */
    private static final String[] fileExtensions = {
        ".mid",
        ".amr",
        ".mp3",
        ".wav",
        ".mmf"
    };    
    
    /**
     * This blocks play only. Players can still be loaded, closed and given a volume.
     */
    private boolean muted;
    
    //--------------------------------------------------------------------------
    /**
     * New player array buffer allocator.
     */
    private final void allocatePlayers(int maxPlayerAmount) {
    	// allocate buffer for players
    	players = new Player[maxPlayerAmount];        
    }
    
    /**
     * Redirects player events to the external sink
     */
    public final void playerUpdate(final Player player, 
                                   final String eventType, 
                                   final Object eventData) {
        // find player index
        int playerIndex = -1;
        // A player no longer in any slot is dispatched with index -1.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == player) {
                playerIndex = i;
                break;
            }
        }
        PlayerEventSink.dispatch(playerIndex, eventType);
    }  
    
    /**
     * Opens a media player for playing a sound resource
     *
     * @param resourcePath  Resource with sound data
     * @return index of the new player, or -1 if no slot is free or the
     * player could not be created
     */
    private final int createPlayer(final String resourcePath) {
        // load the sound data into a player
        int index = 0;
        
        // The lowest free slot is taken, so indexes of released players are reused.
        for ( ; index < players.length; ++index) {
        	if (players[index] == null) {
        		// free slot found
                break;
        	}
        }
        
        if (index == players.length) {
        	// no players available          
            return -1;
        }
        
        // find the mime type matching the file extension
        int mimeIndex = 0;
        for ( ; mimeIndex < fileExtensions.length; ++mimeIndex) {
        	// endsWith is case sensitive, so ".MID" matches nothing and gets a null type, which
        	// leaves the content type for Manager to determine.
        	if (resourcePath.endsWith(fileExtensions[mimeIndex])) {
        		// found mime type 
               break;
        	}
        }
        
        InputStream is = null;
        try {
            // get player for sound
            is = ResourceLoader.openStream(resourcePath);
            // use the matching mime type
            if (mimeIndex != fileExtensions.length) {
                players[index] =
                        Manager.createPlayer(is, mimeTypes[mimeIndex]);
            } else {
            	//  no extension match
                players[index] = Manager.createPlayer(is, null);
            }
            
            // register listener to handle player events
            players[index].addPlayerListener(this);
            
            // realizing or prefetching may fail; the player is kept anyway
            try {
                // If this fails, start performs the missing realize and prefetch steps itself.
                players[index].realize();
                players[index].prefetch();
            } catch (final Exception ignore) {
            }
        } catch (final Exception ex) {
        	// something went wrong with creating player
        	index = -1;
        	// the player did not take the opened stream, so close it here
        	if (is != null) {
        	    try {
        	        is.close();
        	    } catch (final Exception ignore) {}
        	}
        }
        // The result is -1 when no slot is free or creating the player throws.
        return index;
    }    
    
    /**
     * Closes a media player.  Releases all media data, etc.
     *
     * @param playerIndex The player to release
     */
    private final void releasePlayer(final int playerIndex) {
        // playerIndex must lie in 0 to maxPlayers - 1. An empty slot is a no-op.
        final Player player = players[playerIndex];
        
        if (player == null)  { return; }
        
        // Stop and close failures are ignored so the slot is always freed.
        try {
            player.stop();
        } catch (final Exception ignored) {}
        
        try {
            player.close();
        } catch (final Exception ignored) {}
        
        players[playerIndex] = null;
        
        // This keeps currentPlayer from pointing at an empty slot.
        if (currentPlayer == playerIndex)  {
            currentPlayer = -1;
        }
    }    
    
    private final void playPlayer(final int playerIndex, final int repeatCount) {
        if (players[playerIndex] == null)  {
            return;
        }
        
        int loopCount = repeatCount;
        // MMAPI setLoopCount rejects 0 and uses -1 for endless looping, so 0 here means loop
        // forever, while 3 plays three times.
        if (loopCount == 0)  { loopCount = -1; }
        
        // Any other current player is stopped first, so at most one player is current.
        try {
            // stop current player 
            stopCurrent();
            
            // stop this player before restarting it
            try {
                players[playerIndex].stop();
            } catch (final Exception ignore) {
            	// no playing, most likely
            }

            // reset position if possible
            try {
                players[playerIndex].setMediaTime(0L);
            } catch (final Exception ignore) {
            	// mostly because not supported
            }
            
            // set loop count
            try {
                players[playerIndex].setLoopCount(loopCount);
            } catch (final Exception ignore) {
            	// most likely not supported
            }
            
            // This must be set before applyVolume, which acts only on currentPlayer. If start
            // throws, it stays set to this index.
            currentPlayer = playerIndex;
            
            applyVolume();
            
            players[playerIndex].start();
            
            // apply the volume again after start
            applyVolume();
        } catch (final Exception ignored) {}            
    }    
    
    private final void stopCurrent() {
        if (currentPlayer < 0) { return; }
        
        try {
            players[currentPlayer].stop();
        } catch (final Exception ignore) {
        	// player already stopped or not supported
        }
        
        // This is cleared even if stop throws.
        currentPlayer = -1;
    }    
    
    /**
     * Applies volume level
     */
    private final void applyVolume() {	    	
        if (currentPlayer < 0 || volume < 0 || players[currentPlayer] == null) {
            return;
        }
        
        try {
            // set volume if needed            
            final VolumeControl volumeControl = (VolumeControl) players[currentPlayer]
                    .getControl("VolumeControl");
            
            // getControl returns null when the player offers no VolumeControl, and then the volume
            // is skipped.
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
        } catch (final Exception ignored) { }
    }    
    
    /**
     * maxPlayers fixes the slot count for the object's lifetime. 0 or less is rejected.
     */
    public SoundPlayer(final int maxPlayers) throws IllegalArgumentException {
        if (maxPlayers <= 0) {
        	// incorrect amount    		
        	throw new IllegalArgumentException("0");
        }
		// allocate the player slots
		allocatePlayers(maxPlayers);
		playerCount = maxPlayers;
    }
    
    /**
     * Loads a sound resource, by filename, and creates a player to play it.
     *
     * @param resourcePath filename for resource containing sound data
     * @return index number of the newly created player object, to be passed 
     * to {@link #play} etc.
     */
    public final int loadPlayer(final String resourcePath) {
        // The result is -1 when no slot is free or the player cannot be created, so check it
        // before play.
        return createPlayer(resourcePath);
    }
    
    /**
     * Plays a sound resource, unless sound is muted
     *
     * @param playerIndex must be the index of a player that exists
     *                    i.e., one that has been loaded and not
     *                    closed or released.
     * @param repeatCount loop count; 0 loops forever
     */
    public final void play(final int playerIndex, final int repeatCount) {
    	// While muted the call is dropped, not queued, and unmuting does not start it later.
    	if (!muted) {
    		playPlayer(playerIndex, repeatCount);    	
    	}
    }    
    
    /**
     * Stop the currently playing player
     */
    public final void stop2() {
        stopCurrent();        
    }    
    
    /**
     * Closes player and releases resources 
     * 
     * @param playerIndex must be the reference of a player
     * that exists, or negative to close all players
     */
    public final void close2(final int playerIndex) {
        // A negative index closes every slot, and empty slots are skipped.
        if (playerIndex < 0) {
            for (int i = 0; i < playerCount; ++i) {
                releasePlayer(i);
            }
        } else {
            releasePlayer(playerIndex);
        }
    }    
    
    /**
     * Sets volume level 
     * 
     * @param gain volume level passed to the VolumeControl
     */
    public final void setVolume(int gain) {
        // The value is stored even with no current player, so the next play applies it.
        this.volume = gain;
        applyVolume();
    }    
    
    /**
     * Mutes sound
     * 
     * @param muted true to stop the current sound and block playing
     */
    public final void setMuted(boolean muted) {
    	// The current sound is stopped before the flag is set. Unmuting does not resume it.
    	if (muted) {
    		stopCurrent();
    	}
    	
    	this.muted = muted;
    }    
}
