/*
 * Wraps one shared MediaPlayer in an eagerly created singleton and reports playback events to the
 * rest of the app. play() loads and starts a file synchronously, while the setDataSource,
 * prepareAsync and start path prepares in the background. The prepared, completion and error
 * setters do not call the listener passed in. Each installs its own listener, which broadcasts
 * action.updateDdListUI with the last play tag and a FailACT code of "30", "3" or "34". pushTag is
 * the shared state: only play sets it, and all three broadcasts read it.
 */
package com.lordenex.driver;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayerUtil {
    /**
     * Created at class load, so the MediaPlayer exists before the first getInstance call.
     */
    private static MediaPlayerUtil instance = new MediaPlayerUtil();
    private MediaPlayer player;
    private EventListener eventListener;

    private static final String TAG = "MediaUtil";
    private static final String ACTION_UPDATEUI = "action.updateDdListUI";
    /**
     * Tag of the last play call. It starts as "0", so broadcasts sent before any play carry "0".
     */
    private String pushTag="0";




    MediaPlayerUtil(){
        player = new MediaPlayer();
    }

    public static MediaPlayerUtil getInstance(){
        return MediaPlayerUtil.instance;
    }

    public MediaPlayer getPlayer(){
        return player;
    }

    public interface EventListener{
        public void onStop();
    }

    /**
     * setEventListener and setOnCompletionListener both replace the player's single completion
     * listener, so whichever runs last wins. After setOnCompletionListener, onStop is no longer
     * called on completion, though play still calls it directly.
     */
    public void setEventListener(final EventListener eventListener){
        if(player != null){
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    eventListener.onStop();
                }
            });
        }
        this.eventListener = eventListener;
    }

    /**
     * onStop runs first so the listener sees the previous sound end. reset then returns the player
     * to idle, so setDataSource is legal from any earlier state. prepare is synchronous and blocks
     * the caller until the file is ready. Only IOException is caught; an IllegalStateException
     * propagates to the caller.
     */
    public void play(FileInputStream fis,String tag) {
        try {
            if(eventListener != null){
                eventListener.onStop();
            }
			pushTag = tag;
            player.reset();
            player.setDataSource(fis.getFD());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG,"play error:" + e);
        }
    }

    public void stop(){
        // The isPlaying check keeps stop() from being called on a player that is not playing, a
        // state in which MediaPlayer rejects stop.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * The path argument is not read. The method returns the duration of whatever the player
     * currently holds, in milliseconds.
     */
    public long getDuration(String path){
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Every exception is printed and swallowed, so callers cannot tell whether the source was
     * actually set.
     */
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setAudioStreamType(int streamMusic) {
        player.setAudioStreamType(streamMusic);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        // When preparation finishes, this listener sends the broadcast with FailACT "30" and then
        // starts playback, so callers of prepareAsync need not call start themselves.
        this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Context context = MainApplication.getContext();
                Intent intentDdUi = new Intent();
                intentDdUi.setAction(ACTION_UPDATEUI);
                intentDdUi.putExtra("Tag", pushTag);
                intentDdUi.putExtra("FailACT", "30");
                context.sendBroadcast(intentDdUi);
                player.start();
            }
        });
    }


    public void start() {
        this.player.start();
    }

    public void release() {
        this.player.release();
    }

    public void reset() {
        this.player.reset();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Context context = MainApplication.getContext();
                Intent intentDdUi = new Intent();
                intentDdUi.setAction(ACTION_UPDATEUI);
                intentDdUi.putExtra("Tag", pushTag);
                // FailACT "3" is the code sent when playback completes.
                intentDdUi.putExtra("FailACT", "3");
                context.sendBroadcast(intentDdUi);
            }
        });
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Context context = MainApplication.getContext();
                Intent intentDdUi = new Intent();
                intentDdUi.setAction(ACTION_UPDATEUI);
                intentDdUi.putExtra("Tag", pushTag);
                intentDdUi.putExtra("FailACT", "34");
                context.sendBroadcast(intentDdUi);
                // Returning false tells MediaPlayer the error was not handled, so it also invokes
                // the completion listener, which can send a further broadcast with FailACT "3".
                return false;
            }
        });
    }
}
