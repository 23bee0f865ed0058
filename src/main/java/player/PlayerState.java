/*
 * Wraps playback parameters in a nested Info, created once by the constructor and read through
 * info.parameters.
 */
package player;

import media.PlaybackParams;

public final class PlayerState {
    public final Info info;

    public PlayerState(PlaybackParams parameters) {
        this.info = new Info(parameters);
    }

    public static final class Info {
        public final PlaybackParams parameters;

        Info(PlaybackParams parameters) {
            this.parameters = parameters;
        }
    }
}
