package g3.videov2.module.medialoader.callback;

import g3.videov2.module.medialoader.bean.AudioResult;

/**
 * Receives the audio files of MediaLoader.loadAudios.
 */
public interface OnAudioLoaderCallBack {
    void onResult(AudioResult result);
}
