/*
 * Runs the driver's background polling on top of AbsWorkService. startWork starts a 15 second
 * RxJava interval whose ticks call PubPush.startPush while CARURL.isQiang is 1, and keeps its
 * Disposable in a static field. stopService, reached through stopWork or called directly, sets the
 * static stop flag and disposes that interval, whose dispose hook cancels the job alarm. The base
 * class reads the state back through shouldStopService and isWorkRunning.
 */
package com.lordenex.driver;

import android.content.Intent;
import android.os.IBinder;

import com.lordenex.aitaxiDeamon.AbsWorkService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class TraceServiceImpl extends AbsWorkService {

    //是否 任务完成, 不再需要服务运行?
    public static boolean sShouldStopService;
    /**
     * Holds the running interval; it is null before the first startWork and disposed after
     * stopService.
     */
    public static Disposable sDisposable;
    /**
     * Static, so a caller can stop the work without the service instance. The flag is set before
     * disposing, so shouldStopService already reports true, and nothing in this class clears it
     * again.
     */
    public static void stopService() {
        sShouldStopService = true;
        if (sDisposable != null) sDisposable.dispose();
        //我们现在不再需要服务运行了, 将标志位置为 true
        cancelJobAlarmSub();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        Log.i("TraceServiceImpl","检查磁盘中是否有上次销毁时保存的数据");

        // Observable.interval emits 0 after the first 15 seconds and then counts up every 15
        // seconds on RxJava's computation scheduler, so ticks do not run on the main thread.
        sDisposable = Observable.interval(15, TimeUnit.SECONDS) //间隔15秒
                .doOnDispose(() -> {
                    Log.i("aitaxi","保存数据到磁盘。");
                    cancelJobAlarmSub();
                })
                .subscribe(count -> {
                    Log.i("aitaxi","检查在线状态... count = "+count);
                    if(CARURL.isQiang==1) {
                        Log.i("aitaxi", "检查抢单状态... CARURL.isQiang = " + CARURL.isQiang);

                        PubPush.startPush(false);

                    }
                    // Every 18 ticks, about 270 seconds, a save is logged; for example, count 36
                    // logs saveCount 1.
                    if(count >0 && count%18 == 0) {
                        Log.e("aitaxi","保存数据到磁盘。 saveCount = " + (count / 18 - 1));
                    }
                });

    }

    /**
     * Same loop as startWork, but it calls PubPush.startPush(true) on every tick whatever the
     * value of CARURL.isQiang.
     */
    public void startWorkEclipse(Intent intent, int flags, int startId) {

        Log.i("TraceServiceImpl","检查磁盘中是否有上次销毁时保存的数据");

        sDisposable = Observable.interval(15, TimeUnit.SECONDS) //间隔15秒
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.e("aitaxi","保存数据到磁盘。");
                        cancelJobAlarmSub();
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long count) throws Exception {
                        Log.i("aitaxi","检查在线状态... count = "+count);
                        PubPush.startPush(true);
                        if(count >0 && count%18 == 0) {
                            Log.i("Deamon","保存数据到磁盘。 saveCount = " + (count / 18 - 1));
                        }
                    }
                });

    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopService();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        //若还没有取消订阅, 说明任务仍在运行.
        return sDisposable != null && !sDisposable.isDisposed();
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent, Void v) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        Log.i("Deamon Killed","保存数据到磁盘。");
    }

}
