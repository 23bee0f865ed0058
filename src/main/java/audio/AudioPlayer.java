/*
 * Callback through which a player learns that its audio track has been released; DispatchTask
 * invokes it.
 */
package audio;

/** The caller's player, told when its audio track has been released. */
public interface AudioPlayer {
    void onAudioTrackReleased();
}
