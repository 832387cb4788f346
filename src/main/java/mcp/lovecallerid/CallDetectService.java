/*
 * Service that clients cannot bind to; each start command makes a new CallHelper and restarts a
 * one-second timer that logs and increments a counter, and on destroy it sends a broadcast and
 * then cancels the timer. startTimer cancels any earlier timer before scheduling, so repeated
 * starts leave only one timer running.
 */
package mcp.lovecallerid;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CallDetectService extends Service {
    /**
     * CounterTask writes this from the Timer's own thread, and start commands do not reset it, so
     * the count carries on across restarts.
     */
    public int counter = 0;
    private CallHelper callHelper;
    private Timer timer;
    private TimerTask timerTask;

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start command replaces callHelper and starts a new Timer in place of the last one. The
     * start mode comes from super.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);
        this.callHelper = new CallHelper();
        startTimer();
        return res;
    }

    private void runAsForeground() {
        startForeground(120, new NotificationCompat.Builder(this).setSmallIcon(R.drawable.keyb8).setContentText("Love Caller is running ..").setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, CallDetectService.class), 0)).build());
    }

    public void startTimer() {
        stoptimertask();
        this.timer = new Timer();
        initializeTimerTask();
        // The first run comes 1000 ms after scheduling, and then one runs every 1000 ms.
        this.timer.schedule(this.timerTask, 1000, 1000);
    }

    public void initializeTimerTask() {
        this.timerTask = new CounterTask();
    }

    public void stoptimertask() {
        // Timer.cancel also discards the scheduled CounterTask, and the null marks that no timer
        // is running, so a second call does nothing.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        sendBroadcast(new Intent("YouWillNeverKillMe"));
        stoptimertask();
    }

    class CounterTask extends TimerTask {
        public void run() {
            Log.i("in timer", "in timer ++++  " + (counter++));
        }
    }
}
