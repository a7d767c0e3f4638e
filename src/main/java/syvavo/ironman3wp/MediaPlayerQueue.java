/*
 * Keeps the ordered MediaPlayers for one spoken sequence and ties their lifetime to the list. Each
 * player is built from a raw resource named by a string and gets the owning JarvisAnnouncer as its
 * completion listener. It is stopped and released when it leaves through clear, remove, removeAll
 * or removeRange.
 */
package syvavo.ironman3wp;

import android.content.res.Resources;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Collection;

public class MediaPlayerQueue extends ArrayList<MediaPlayer> {
    final JarvisAnnouncer owner;

    protected MediaPlayerQueue(JarvisAnnouncer owner) {
        super();
        this.owner = owner;
    }

    /**
     * Releases the player before removing it, so the returned player is already released and must
     * not be started again.
     */
    public MediaPlayer removePlayer(int index) {
        MediaPlayer player = this.get(index);

        if (player != null) {
            player.stop();
            player.release();
        }

        return super.remove(index);
    }

    public void addRawResource(String resName) {
        MediaPlayer player = createPlayer(resName);

        if (player != null) {
            add(player);
        }
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name; null then comes back and
     * addRawResource drops it, so a missing clip is skipped silently.
     */
    protected MediaPlayer createPlayer(String resName) {
        Resources res = owner.context.getResources();
        int id = res.getIdentifier(resName, "raw", owner.context.getPackageName());
        MediaPlayer player = null;

        if (id != 0) {
            player = MediaPlayer.create(owner.context, id);
            // Looping is off so that playback ends and the completion callback runs once per clip.
            player.setOnCompletionListener(owner);
            player.setLooping(false);
        }

        return player;
    }

    @Override
    public void clear() {
        for (MediaPlayer item : this) {
            if (item != null) {
                item.stop();
                item.release();
            }
        }

        super.clear();
    }

    @Override
    public MediaPlayer remove(int index) {
        return removePlayer(index);
    }

    /**
     * Releases the player only if it is actually in the list, so a foreign player passed in is
     * left alone.
     */
    @Override
    public boolean remove(Object o) {
        if (contains(o) && o instanceof MediaPlayer) {
            MediaPlayer player = (MediaPlayer)o;

            if (player != null) {
                player.stop();
                player.release();
            }
        }

        return super.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        for (Object o : collection) {
            if (o instanceof MediaPlayer) {
                if (contains(o)) {
                    MediaPlayer player = (MediaPlayer)o;

                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                }
            }
        }

        return super.removeAll(collection);
    }

    /**
     * Releases each player in the half-open range from fromIndex up to toIndex before the list
     * drops them.
     */
    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        for (int i = fromIndex; i < toIndex; i++) {
            MediaPlayer player = this.get(i);

            if (player != null) {
                player.stop();
                player.release();
            }
        }

        super.removeRange(fromIndex, toIndex);
    }
}
