package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the support library's JobIntentService: enqueueWork starts the service of the given
 * class with the work, and each start hands its work to onHandleWork on a thread of its own, then
 * stops the service.
 */
public abstract class JobIntentService extends Service {

    /**
     * The work intent's own component is ignored: the work goes to the service of class cls.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        Intent intent = new Intent(work);
        intent.setComponent(new ComponentName(context, cls));
        context.startService(intent);
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A new thread per start lets work items overlap, unlike the library class, which handles
        // them one at a time.
        new Thread() {
            @Override
            public void run() {
                onHandleWork(intent);
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
