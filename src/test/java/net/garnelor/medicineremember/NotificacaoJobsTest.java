/*
 * Robolectric tests of the reminder path. AlarmeDeRemediosService, once created, reacts to each
 * ACTION_TIME_TICK broadcast by posting one notification that names the medicines due in the next
 * minute, and it stops listening when it is destroyed. A boot broadcast starts the service.
 * AlarmeDeRemedioActivity, opened with matching arrays of medicine names and ids, stores a
 * postponed alarm for those medicines. Every test starts with Aspirina and Dipirona created in
 * setUp.
 */
package net.garnelor.medicineremember;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.notificacao.AlarmeDeRemedioActivity;
import net.garnelor.medicineremember.notificacao.AlarmeDeRemediosService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoJobsTest {

	/**
	 * One application object is used for broadcasts, preferences and the notification manager, so
	 * what the service posts is visible here.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private DatabaseDAO dao;
	private long aspirina, dipirona;

	@Before
	public void setUp() {
		dao = new DatabaseDAO(app);
		aspirina = RemedioJobsTest.criarRemedio(dao, "Aspirina");
		dipirona = RemedioJobsTest.criarRemedio(dao, "Dipirona");
	}

	@After
	public void tearDown() {
		dao.close();
	}

	/**
	 * A one-time daily alarm set minutosAFrente minutes from now: 60 falls outside the next
	 * minute, and 1 falls inside it.
	 */
	private static Alarme alarme(int minutosAFrente) {
		Alarme alarme = new Alarme();
		alarme.setNome("Alarme");
		alarme.setRepete(1);
		alarme.setPassosRepeticao(1);
		alarme.setUnidadeRepeticao(Alarme.DIA);
		alarme.setHorario(Calendar.getInstance());
		alarme.getHorario().add(Calendar.MINUTE, minutosAFrente);
		return alarme;
	}

	/**
	 * Broadcasts a minute tick and idles the main looper so the service's receiver runs before the
	 * test checks notifications.
	 */
	private void tique() {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notificacoes() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void tiqueNotificaOsRemediosDoMinutoSeguinte() {
		dao.associarAlarmeRemedio(dao.criarAlarme(alarme(60)), dipirona);
		ServiceController<AlarmeDeRemediosService> servico = Robolectric.buildService(AlarmeDeRemediosService.class).create();

		// The only alarm is an hour ahead, so the first tick posts nothing.
		tique();
		assertEquals(0, notificacoes().size());

		// Adds an alarm one minute ahead for Aspirina and a postponed alarm, one minute after now,
		// for Dipirona; both fall in the next minute, so one notification must name both.
		dao.associarAlarmeRemedio(dao.criarAlarme(alarme(1)), aspirina);
		Alarme adiar = alarme(0);
		adiar.setUnidadeRepeticao(Alarme.MINUTO);
		long adiado = dao.adiarAlarme(adiar, 1, Alarme.MINUTO);
		dao.associarAlarmeRemedio(adiado, dipirona);
		// Turns vibration on before the tick so the notification carries a vibrate pattern.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PreferenciasActivity.PREF_VIBRAR, true).commit();
		tique();

		Notification notificacao = notificacoes().get(0);
		assertEquals(app.getString(R.string.notif_title_hora_dos_remedios), notificacao.extras.getString(Notification.EXTRA_TITLE));
		// The names are joined with ", " in the order the medicines were created.
		assertEquals("Aspirina, Dipirona", notificacao.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notificacao.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(PreferenciasActivity.getTomDoAlarme(app), notificacao.sound);
		assertArrayEquals(new long[] { 0, 750, 500, 750 }, notificacao.vibrate);
		// Tapping the notification opens AlarmeDeRemedioActivity with the names and the ids in two
		// arrays of matching order.
		Intent toque = shadowOf(notificacao.contentIntent).getSavedIntent();
		assertEquals(AlarmeDeRemedioActivity.class.getName(), toque.getComponent().getClassName());
		assertArrayEquals(new String[] { "Aspirina", "Dipirona" }, toque.getStringArrayExtra(AlarmeDeRemedioActivity.EXTRA_REMEDIOS));
		assertArrayEquals(new long[] { aspirina, dipirona }, toque.getLongArrayExtra(AlarmeDeRemedioActivity.EXTRA_REMEDIOS_ID));
		// The tick leaves both records in place: the normal alarm and the postponed one.
		assertEquals(2, dao.queryAlarmesComAdiado().size());

		servico.destroy();
		// Destroying the service leaves no receiver registered for the tick action.
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
	}

	@Test
	public void bootIniciaOServico() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmeDeRemediosService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void adiarCriaAlarmeAdiadoComOsRemedios() {
		// The postpone screen receives the names and ids in matching positions, as the
		// notification intent supplies them.
		Intent intent = new Intent(app, AlarmeDeRemedioActivity.class)
				.putExtra(AlarmeDeRemedioActivity.EXTRA_REMEDIOS, new String[] { "Aspirina", "Dipirona" })
				.putExtra(AlarmeDeRemedioActivity.EXTRA_REMEDIOS_ID, new long[] { aspirina, dipirona });
		AlarmeDeRemedioActivity adiar = Robolectric.buildActivity(AlarmeDeRemedioActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.notif_title_hora_dos_remedios), ((TextView) adiar.findViewById(R.id.tvHoraRemedios)).getText());
		ListView lista = (ListView) adiar.findViewById(R.id.listRemedios);
		assertEquals(2, lista.getCount());
		assertEquals("Dipirona", MainActivityTest.textoDaLinha(lista, 1));
		// The rows of this list have two children, and textoDaLinha reads the last one.
		assertEquals(2, ((LinearLayout) lista.getAdapter().getView(1, null, lista)).getChildCount());

		// An empty step and a step of 0 both give the msg_adiar_0 toast and store nothing.
		for (String passos : new String[] { "", "0" }) {
			MainActivityTest.texto(adiar, R.id.etPassos).setText(passos);
			MainActivityTest.clicar(adiar, R.id.bAdiar);
			assertEquals(app.getString(R.string.msg_adiar_0), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, dao.queryAlarmesComAdiado().size());

		MainActivityTest.texto(adiar, R.id.etPassos).setText("2");
		((Spinner) adiar.findViewById(R.id.spnUnidade)).setSelection(Alarme.HORA);
		// The expected time is taken just before the click; the 5-second tolerance below covers
		// the time that passes in between.
		Calendar daquiADuasHoras = Calendar.getInstance();
		daquiADuasHoras.add(Calendar.HOUR_OF_DAY, 2);
		MainActivityTest.clicar(adiar, R.id.bAdiar);

		assertEquals(app.getString(R.string.alarme_adiado, "2 horas"), ShadowToast.getTextOfLatestToast());
		assertTrue(adiar.isFinishing());
		Alarme adiado = dao.queryAlarmesComAdiado().get(0);
		assertTrue(adiado.isAdiado());
		assertTrue(Math.abs(daquiADuasHoras.getTimeInMillis() - adiado.getHorario().getTimeInMillis()) < 5000);
		// Querying medicines at the postponed time returns both, and afterwards no postponed alarm
		// is left.
		assertEquals(2, dao.queryRemedios(adiado.getHorario()).size());
		assertEquals(0, dao.queryAlarmesComAdiado().size());
	}
}
