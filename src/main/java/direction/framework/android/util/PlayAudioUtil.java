/*
 * Singleton that keeps one MediaPlayer per raw resource id in a plain HashMap with no locking.
 * play creates the player lazily and reuses it. stop and rest replace it with a freshly created
 * player, because a stopped or reset player cannot start again until it is prepared. release frees
 * it and drops the entry, so the next play creates a new one.
 */
package direction.framework.android.util;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 按资源id缓存MediaPlayer的音频播放工具(单例).
 */
public class PlayAudioUtil {
    private PlayAudioUtil(){}
    private static PlayAudioUtil instance=new PlayAudioUtil();
    public static PlayAudioUtil getInstance() {
        return instance;
    }
    private Map<Integer, MediaPlayer> mediaPlayerMap=new HashMap<Integer, MediaPlayer>();

    public void play(int sound, MediaPlayer.OnCompletionListener onCompletionListener, MediaPlayer.OnErrorListener onErrorListener){
        if (mediaPlayerMap.get(sound)==null){
            MediaPlayer mediaPlayer =
                    MediaPlayer.create(AppUtil.getBaseContext(), sound);
            mediaPlayer.setLooping(false);
            mediaPlayerMap.put(sound,mediaPlayer);
        }

        MediaPlayer mediaPlayer=mediaPlayerMap.get(sound);

        // A second play while the sound is still running is ignored, and the listeners passed in
        // that call are not applied.
        if(mediaPlayer.isPlaying()){
            return;
        }

        // Listeners are set on each start, so the most recent caller's callbacks replace the
        // earlier ones.
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.start();
    }

    /**
     * 停止音频.
     * @param sound 指定要停止的音频
     */
    public void stop(int sound){
        // Needs an existing entry for sound, created by an earlier play or kept from a previous
        // stop or rest.
        MediaPlayer mpSound = mediaPlayerMap.get(sound);
        mpSound.stop();
        // 停止后的播放器需重新准备才能播放, 换用新的
        mpSound.release();
        mediaPlayerMap.put(sound, MediaPlayer.create(AppUtil.getBaseContext(), sound));
    }

    /**
     * 重置音频.
     * @param sound 指定要重置的音频
     */
    public void rest(int sound){
        MediaPlayer mpSound = mediaPlayerMap.get(sound);
        mpSound.reset();
        // 重置后的播放器已无音频, 换用新的
        mpSound.release();
        mediaPlayerMap.put(sound, MediaPlayer.create(AppUtil.getBaseContext(), sound));
    }

    public void release(int sound){
        // After this, the id has no entry until play recreates it; stop or rest would find none.
        MediaPlayer mpSound = mediaPlayerMap.get(sound);
        mpSound.release();

        mediaPlayerMap.remove(sound);
    }



}
