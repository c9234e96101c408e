/*
 * Manages a fixed array of MIDP media players indexed by sound number, with one of them tracked as
 * the current player. initPlayers must run first; until it does, every other method returns
 * without effect. loadPlayer locates each sound resource by trying the configured extensions in
 * order, prefetches it, sets its volume, and records it in the loadedMask bitmask and playerCount.
 * playSound decides by Player2.priorities whether a new sound may interrupt the current one, and
 * closePlayer frees a player and clears its bookkeeping.
 */
package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    private static Player[] players;
    private static VolumeControl volumeControl;
    private static int currentPlayer = -1;
    private static long lastStartTime = 0L;
    /**
     * Holds one bit per loaded index. Java masks shift counts to 5 bits, so indices of 32 or more
     * would share bits with lower ones.
     */
    public static int loadedMask = 0;
    public static int playerCount = 0;
    public static int busyCount = 0;

    public static final void initPlayers(int count) {
        // Allocation happens only on the first call, so a later call with a different count keeps
        // the original array size.
        if (players == null) {
            players = new Player[count];
            Player2.loadTable();
        }
    }

    public static final boolean loadPlayer(int index){
        boolean loaded =false;

        String contentType = null;
        InputStream stream = null;

        if (players == null) {
            return false;
        }
        // A sound that is already loaded is not reloaded, and false is returned.
        if ((loadedMask & (1 << index)) != 0) {
            return false;
        }

        players[index] = null;

        int ext = 0;

        // Extensions are tried in order, and the first resource found wins. If none exists, stream
        // stays null and the method returns false.
        for ( ; ext < IdleConfig.extensions.length; ext++) {
            if ((stream = WCP20103D.screen.getClass().getResourceAsStream(new StringBuffer().append("/").append(Player2.fileNames[index]).append(IdleConfig.extensions[ext]).toString())) != null) {
                break;
            }
        }

        if (stream == null) {
            return false;
        } else {

            // An extension matching none of the three suffixes leaves contentType null when the
            // player is created.
            if (IdleConfig.extensions[ext].endsWith("wav")) {
                contentType = "audio/x-wav";
            } else if (IdleConfig.extensions[ext].endsWith("mid")) {
                contentType = "audio/midi";
            } else if (IdleConfig.extensions[ext].endsWith("amr")) {
                contentType = "audio/amr";
            }

            String path = new StringBuffer().append("/").append(Player2.fileNames[index]).append(IdleConfig.extensions[ext]).toString();

            try {
                players[index] = Manager.createPlayer(stream, contentType);
                players[index].realize();
                players[index].prefetch();
                loaded = true;
                // Index 0 gets volume 40 and all other indices get 30.
                int level = 40;
                if (index > 0) {
                    level = 30;
                }
                volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(level);
                }
            } catch (Throwable ex) {
                players[index] = null;
            } finally {
                try {
                    stream.close();
                } catch (Throwable closeEx) {
                    closeEx.printStackTrace();
                }

            }

            if (loaded) {
                loadedMask |= 1 << index;
                ++playerCount;
            }

            System.gc();
            return loaded;
        }
    }

    public static final void releasePlayer(int index) {
        if (players == null) {
        } else if (index < 0) {
        } else {
            if (players[index] != null) {
                closePlayer(index);
            }

        }
    }

    public static final int playSound(int index) {
        // -1 means nothing was started: sound is off, the menu is locked, or the index has no
        // loaded player.
        if (!Settings.soundOn) {
            return -1;
        } else if (BattleScreen.menuLocked) {
            return -1;
        } else if (players == null) {
            return -1;
        } else if (players[index] == null) {
            return -1;
        } else {
            // While the current sound is playing, a request of equal or lower priority is refused
            // and the current index returned. A higher priority still yields to the current sound
            // unless stopIfDelayed stops it; for example, player 0 started 100 ms earlier keeps
            // playing.
            if (isPlaying(currentPlayer)) {
                if (Player2.priorities[index] <= Player2.priorities[currentPlayer]) {
                    return currentPlayer;
                }

                if (!stopIfDelayed(currentPlayer)) {
                    return currentPlayer;
                }
            }

            try {
                currentPlayer = index;
                players[index].realize();
                lastStartTime = System.currentTimeMillis();
                players[index].start();
                return index;
            } catch (Throwable ex) {
                // Only index 0 is reloaded and retried once after a failed start. Even if the
                // retry succeeds, -1 is returned.
                if ((loadedMask & 1 << index) != 0 && index == 0) {
                    closePlayer(index);
                    if (loadPlayer(index)) {
                        try {
                            players[index].start();
                        } catch (Throwable retryEx) {
                        }
                    }
                }

               return -1;
            }
        }
    }


    public static final boolean isPlaying(int index) {
        if (players == null) {
            return false;
        } else if (index < 0) {
            return false;
        } else if (players[index] == null) {
            return false;
        } else {
            // isPlaying(-1) is false, so with no current sound playSound skips the priority check.
            return players[index].getState() == Player.STARTED;
        }
    }

    public static final boolean stopIfDelayed(int player) {
        if (players == null) {
            return false;
        } else if (player != 0) {
            return false;
        } else {
            long current = System.currentTimeMillis();
            if (current - lastStartTime < 300L) {
                return false;
            } else if (players[player] != null) {
                try {
                    players[player].stop();
                } catch (Throwable ex) {
                    return false;
                }
            }
            return true;
        }
    }



    public static final void stopAll() {
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                    players[i].stop();
                } catch (Throwable ex) {
                }
            }
        }
    }

    public static final void closePlayer(int index) {
        if (players == null) {
        } else {
            if (players[index] != null) {
                try {
                    players[index].deallocate();
                    players[index].close();
                    players[index] = null;
                } catch (Throwable ex) {
                } finally {
                    // This runs in finally, so even if deallocate or close throws, the index's
                    // mask bit is cleared by XOR and the count drops for any non-null player.
                    loadedMask ^= 1 << index;
                    --playerCount;
                }
            }

        }
    }
}
