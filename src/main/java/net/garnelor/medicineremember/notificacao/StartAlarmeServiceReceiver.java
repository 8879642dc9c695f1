/*
 * Starts AlarmeDeRemediosService when its broadcast arrives; if the service is already running, no
 * second instance is created.
 */
package net.garnelor.medicineremember.notificacao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver que inicia o {@link AlarmeDeRemediosService}.
 */
public class StartAlarmeServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serv = new Intent(context, AlarmeDeRemediosService.class);
		context.startService(serv);
	}

}
