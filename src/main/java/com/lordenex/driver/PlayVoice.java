package com.lordenex.driver;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays voice prompts through one shared static MediaPlayer, so each call cuts off any prompt
 * still playing. isVoicePlaying and CARURL.isPlaying are set true only once playback starts, and
 * every failure or completion path clears them.
 */
public class PlayVoice {
    private static AudioManager audioMgr = null;
    private static MediaPlayer mediaPlayer = new MediaPlayer();
    private static boolean isVoicePlaying = false;

    /**
     * If ls is true, str picks a bundled raw prompt; otherwise the file is streamed from
     * CARURL.VURL + str. url is built either way but is only logged on the bundled path.
     */
    public static void play(final Context context, String str,String title, boolean ls) {
        String url= CARURL.VURL+str;
        try {

            audioMgr = (AudioManager) context.getSystemService(MainActivity.AUDIO_SERVICE);
            changeToSpeaker(audioMgr);
            // When enabled, the music stream is raised to maximum on every call and not restored
            // afterwards.
            if (CARURL.YinLiangAuTO) {
                int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            }
            // Stop and reset return the player to Idle. setDataSource on a player not in Idle
            // throws IllegalStateException.
            if (mediaPlayer!=null) {
                if (mediaPlayer.isPlaying())  mediaPlayer.stop();
                mediaPlayer.reset();
            }
            if (ls){
                // 未知名称时使用默认语音
                int vaudio=-1;
                // With ls true, str must not be null. A String switch on null throws
                // NullPointerException, and none of the catches below cover it.
                switch (str) {
                    case "start_listening_for_orders"://开始听单
                         vaudio = 0;
                        break;
                    case "stop_listening_for_orders"://停止听单
                         vaudio = 1;
                        break;
                    case "start_grabbing_orders"://开始抢单
                        vaudio = 2;
                        break;
                    case "order_grabbed_successfully"://抢单成功
                        vaudio=3;
                        break;
                    case "order_grab_failed"://抢单失败
                        vaudio=4;
                        break;
                    case "thank_you_for_your_feedback"://感谢您给的反馈
                        vaudio=5;
                        break;
                    case "order_confirmation_failed_please_try_again"://订单确认失败，请重试
                        vaudio=6;
                        break;
                    case "confirmation_timed_out_please_try_again"://确认超时，请重试
                        vaudio=7;
                        break;
                    case "operation_successful"://操作成功
                        vaudio=8;
                        break;
                    case "submission_successful"://提交成功
                        vaudio=9;
                        break;
                    case "operation_failed_please_try_again"://操作失败，请重试
                        vaudio=10;
                        break;
                    case "you_can_only_confirm_the_order_one_minute_after_grabbing_it"://抢单成功一分钟后，才能确认订单
                        vaudio=11;
                        break;
                    case "please_stop_grabbing_orders_before_exiting"://退出前要先停止听单哦
                        vaudio=12;
                        break;
                    case "listening_for_orders_abnormal_please_check_your_network"://听单异常，请检查您的网络
                        vaudio=13;
                        break;
                    case "the_passengers_phone_will_be_automatically_dialed_in_three_seconds"://预计3秒后将自动拨打乘客电话
                        vaudio=14;
                        break;
                    case "the_order_has_been_confirmed"://订单已确认
                        vaudio=15;
                        break;
                    case "you_have_picked_up_the_passenger"://系统已通知乘客，您已接到乘客
                        vaudio=16;
                        break;
                    case "ai_taxi_continuing_to_serve_you"://TAXI智能系统持续为您服务
                        vaudio=17;
                        break;
                    case "listening_for_orders_normally"://听单正常
                        vaudio=18;
                        break;
                    case "order_grab_failed_the_order_has_been_canceled"://很抱歉，该订单已被人抢或已被取消
                        vaudio=19;
                        break;
                }
                int mp3 = R.raw.ai_taxi_continuing_to_serve_you;
                    switch (vaudio) {
                        case 0://开始听单
                            mp3 = R.raw.start_listening_for_orders;
                            break;
                        case 1://停止听单
                            mp3 = R.raw.stop_listening_for_orders;
                            break;
                        case 2://开始抢单
                            mp3 = R.raw.start_grabbing_orders;
                            break;
                        case 3://抢单成功
                            mp3 = R.raw.order_grabbed_successfully;
                            break;
                        case 4://抢单失败
                            mp3 = R.raw.order_grab_failed;
                            break;
                        case 5://感谢您给的反馈
                            mp3 = R.raw.thank_you_for_your_feedback;
                            break;
                        case 6://订单确认失败，请重试
                            mp3 = R.raw.order_confirmation_failed_please_try_again;
                            break;
                        case 7://确认超时，请重试
                            mp3 = R.raw.confirmation_timed_out_please_try_again;
                            break;
                        case 8://操作成功
                            mp3 = R.raw.operation_successful;
                            break;
                        case 9://提交成功
                            mp3 = R.raw.submission_successful;
                            break;
                        case 10://操作失败，请重试
                            mp3 = R.raw.operation_failed_please_try_again;
                            break;
                        case 11://抢单成功一分钟后，才能确认订单
                            mp3 = R.raw.you_can_only_confirm_the_order_one_minute_after_grabbing_it;
                            break;
                        case 12://退出前要先停止听单哦
                            mp3 = R.raw.please_stop_grabbing_orders_before_exiting;
                            break;
                        case 13://听单异常，请检查您的网络
                            mp3 = R.raw.listening_for_orders_abnormal_please_check_your_network;
                            break;
                        case 14://预计3秒后将自动拨打乘客电话
                            mp3 = R.raw.the_passengers_phone_will_be_automatically_dialed_in_three_seconds;
                            break;
                        case 15://订单已确认
                            mp3 = R.raw.the_order_has_been_confirmed;
                            break;
                        case 16://系统已通知乘客，您已接到乘客
                            mp3 = R.raw.you_have_picked_up_the_passenger;
                            break;
                        case 17://TAXI智能系统持续为您服务
                            mp3 = R.raw.ai_taxi_continuing_to_serve_you;
                            break;
                        case 18://听单正常
                            mp3 = R.raw.listening_for_orders_normally;
                            break;
                        case 19://很抱歉，该订单已被人抢或已被取消
                            mp3 = R.raw.order_grab_failed_the_order_has_been_canceled;
                            break;

                    }
                    // Raw resources live inside the APK, so they are opened through a descriptor
                    // plus offset and length rather than a path. Closing it right after
                    // setDataSource is allowed, since MediaPlayer does not need the caller's
                    // descriptor after that call.
                    AssetFileDescriptor localObject = context.getResources().openRawResourceFd(mp3);
                    mediaPlayer.setDataSource(localObject.getFileDescriptor(), localObject.getStartOffset(), localObject.getLength());
                localObject.close();
            }
            else
            {mediaPlayer.setDataSource(url);}//Load an audio file

            Log.e("-fname=====",  url+" MainActivity");
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; sound begins only in onPrepared, after play() has returned.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mediaPlayer.start(); //play it
                        isVoicePlaying=true;
                        CARURL.isPlaying=true;
                    }catch(Exception e){
                        isVoicePlaying=false;
                        CARURL.isPlaying=false;
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    Log.d("MainActivity", "OnError - Error code: " + i + " Extra code: " + i1);

                    isVoicePlaying=false;
                    CARURL.isPlaying=false;
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // clears the flags again.
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    try {
                        isVoicePlaying=false;
                        CARURL.isPlaying=false;
                    }
                    catch (Exception e) {
                        isVoicePlaying=false;
                        CARURL.isPlaying=false;
                    }finally {
                        isVoicePlaying=false;
                        CARURL.isPlaying=false;
                    }
                }

            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            isVoicePlaying=false;
            CARURL.isPlaying=false;
        } catch (SecurityException e) {
            e.printStackTrace();
            isVoicePlaying=false;
            CARURL.isPlaying=false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            isVoicePlaying=false;
            CARURL.isPlaying=false;
        } catch (IOException e) {
            e.printStackTrace();
            isVoicePlaying=false;
            CARURL.isPlaying=false;
        }
    }
    private static void changeToSpeaker(AudioManager audioManager){
    }


}
