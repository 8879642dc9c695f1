package net.garnelor.medicineremember.notificacao;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.List;

import net.garnelor.medicineremember.PreferenciasActivity;
import net.garnelor.medicineremember.R;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.database.Remedio;

public class AlarmeDeRemediosReceiver extends BroadcastReceiver {
	
	private Context context;
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onReceive(Context context, Intent intent) {
		this.context = context;		
		
		// Selecionar todos os remédios do banco de dados cuja hora seja a atual
		DatabaseDAO dao = new DatabaseDAO(context);
		// The query uses the time one minute ahead, so medicines due in the next minute are picked
		// up on this tick.
		Calendar hora = Calendar.getInstance();
		hora.add(Calendar.MINUTE, 1);
		List<Remedio> remedios = dao.queryRemedios(hora);
		// The DAO is closed before the notification is built; the list returned stays usable.
		dao.close();
		
		// Se houver algum remédio, mandar a notificação
		if (remedios.size() != 0)
			dispararNotificacao(remedios);
	}

	/**
	 * Dispara a Notificação
	 * 
	 * @param remedios
	 *            Remédios que devem ser tomados
	 */
	private void dispararNotificacao(List<Remedio> remedios) {
		// Notification Builder
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
		
		// Icone
		notification.setSmallIcon(R.drawable.pills);
		notification.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.pills));
		
		// Título
		String title = context.getResources().getString(
				remedios.size() == 1 ? R.string.notif_title_hora_do_remedio
						: R.string.notif_title_hora_dos_remedios);
		notification.setTicker(title);
		notification.setContentTitle(title);
		
		// Texto dos remédios
		notification.setContentText(printRemedios(remedios).replace("\n", ", "));
		
		// O que acontece quando clicar
		Intent i = new Intent(context, AlarmeDeRemedioActivity.class);
		// The names are joined with newlines and split again, so a medicine name containing a
		// newline shifts the names against the ids.
		i.putExtra(AlarmeDeRemedioActivity.EXTRA_REMEDIOS,
				printRemedios(remedios).split("\n"));
		i.putExtra(AlarmeDeRemedioActivity.EXTRA_REMEDIOS_ID, remediosIds(remedios));
		// The current time cut to int serves as both request code and notification id, so each
		// firing gets its own PendingIntent and does not replace an earlier notification.
		int notifId = (int) System.currentTimeMillis();
		PendingIntent it = PendingIntent.getActivity(context, notifId, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(it);
		
		// Autocancel faz com que a notificação suma assim que for clicada
		notification.setAutoCancel(true);
		
		// Luz
		notification.setLights(Color.RED, 500, 2000);
		
		// Som
		notification.setSound(PreferenciasActivity.getTomDoAlarme(context));
		
		// Vibrar
		boolean vibrar = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PreferenciasActivity.PREF_VIBRAR, false);
		if (vibrar)
			notification.setVibrate(new long[] {0, 750, 500, 750});
		
		// Enviar a notificação
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifId, notification.build());
	}

	/**
	 * Retorna uma lista dos ids dos remédios passados
	 * 
	 * @param remedios
	 * @return ids
	 */
	private static long[] remediosIds(List<Remedio> remedios) {
		long[] ids = new long[remedios.size()];
		for (int i = 0; i < remedios.size(); i++)
			ids[i] = remedios.get(i).getId();
		return ids;
	}

	/**
	 * Retorna uma String com os nomes de uma lista de Remedios
	 * 
	 * @param remedios
	 *            Lista de Remedios
	 * @return Nomes dos remédios em uma String
	 */
	public static String printRemedios(List<Remedio> remedios) {
		// An empty list gives an empty string; otherwise names are separated by "\n", for example
		// "A\nB".
		String print;
		if (remedios.size() == 0) {
			print = "";
		} else {
			print = remedios.get(0).getNome();
			for (int i = 1; i < remedios.size(); i++)
				print += "\n" + remedios.get(i).getNome();
		}
		return print;
	}
	
}
