/*
 * A Runnable that carries a kind and a payload for the player's thread.
 */
package dispatch;

import audio.AudioPlayer;

/** A task for the player's thread; kind 21 tells the player that its audio track was released. */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DispatchTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * run reads no kind and always casts payload to AudioPlayer, so payload must be one or run
     * throws ClassCastException.
     */
    @Override
    public void run() {
        ((AudioPlayer) payload).onAudioTrackReleased();
    }
}
