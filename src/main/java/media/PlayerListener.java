/*
 * Callback interface for player events; each method takes the single value of one kind of change,
 * from parameters and audio attributes to cues and metadata.
 */
package media;

import cues.CueGroup;

import java.util.List;

/** The caller's listener for player events. */
public interface PlayerListener {
    void onParametersChanged(PlaybackParams parameters);

    void onAttributesChanged(AudioAttrs attributes);

    void onCueGroup(CueGroup cueGroup);

    void onMetadata(MediaMetadata metadata);

    void onCues(List<?> cues);
}
