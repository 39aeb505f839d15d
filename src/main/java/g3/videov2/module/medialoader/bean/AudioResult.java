package g3.videov2.module.medialoader.bean;

import java.util.List;

/**
 * Result of an audio load: the audio files found.
 */
public class AudioResult {
    private final List<AudioItem> items;

    public AudioResult(List<AudioItem> items) {
        this.items = items;
    }

    public List<AudioItem> getItems() {
        return items;
    }
}
