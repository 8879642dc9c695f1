/*
 * Registers AlarmeDeRemediosReceiver for ACTION_TIME_TICK, which the system sends once a minute
 * and delivers only to receivers registered in code. The receiver therefore checks for due
 * medicines each minute while this unbound service lives.
 */
package net.garnelor.medicineremember.notificacao;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class AlarmeDeRemediosService extends Service {

    private AlarmeDeRemediosReceiver alarmeEventReceiver = new AlarmeDeRemediosReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter i = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(alarmeEventReceiver, i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(alarmeEventReceiver);
    }
}
