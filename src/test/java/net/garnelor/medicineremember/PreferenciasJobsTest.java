/*
 * Robolectric tests of the preferences screen and the help dialog, both reached from the main
 * menu. The preference rows are clicked by position: 0 turns on vibration, 1 the 24-hour format, 2
 * opens the ringtone picker, 3 deletes all alarms and 4 deletes all medicines, the last two after
 * a confirmation dialog. Once the medicines are gone, restarting the main screen must show its
 * empty view.
 */
package net.garnelor.medicineremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import net.garnelor.medicineremember.database.DatabaseDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasJobsTest {

	@Test
	public void preferenciasGuardamTomEApagamTudo() {
		DatabaseDAO dao = new DatabaseDAO(RuntimeEnvironment.getApplication());
		RemedioJobsTest.criarRemedio(dao, "Aspirina", RemedioJobsTest.criarAlarme(dao, "Noite"));

		// Every media source returns media info, so ringtone titles resolve for the summary
		// checks.
		ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.preferencias);
		PreferenciasActivity prefs = RemedioJobsTest.abrir(main.get(), PreferenciasActivity.class);
		PreferenceScreen tela = prefs.getPreferenceScreen();
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(prefs);

		tela.onItemClick(null, null, 0, 0);
		tela.onItemClick(null, null, 1, 0);
		assertTrue(shared.getBoolean(PreferenciasActivity.PREF_VIBRAR, false));
		assertTrue(PreferenciasActivity.isPref24horas(prefs));
		// printHorario honours the 24-hour setting just turned on and gives "21:05" for 21:05.
		assertEquals("21:05", PreferenciasActivity.printHorario(prefs, new Calendar.Builder().setTimeOfDay(21, 5, 0).build()));

		Preference tomDoAlarme = tela.findPreference(PreferenciasActivity.PREF_TOM_DO_ALARME);
		// Before any choice, the summary is the title of the system's default notification
		// ringtone.
		assertEquals(RingtoneManager.getRingtone(prefs, Settings.System.DEFAULT_NOTIFICATION_URI).getTitle(prefs), tomDoAlarme.getSummary());
		tela.onItemClick(null, null, 2, 0);
		// Row 2 starts the ringtone picker for a result; feeding back a chosen URI stores it as
		// the alarm tone and updates the summary.
		ShadowActivity.IntentForResult picker = shadowOf(prefs).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri tom = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(prefs).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tom));
		assertEquals(tom, PreferenciasActivity.getTomDoAlarme(prefs));
		assertEquals(RingtoneManager.getRingtone(prefs, tom).getTitle(prefs), tomDoAlarme.getSummary());
		tela.onItemClick(null, null, 2, 0);
		// With the provider returning null, the next chosen ringtone yields an empty summary.
		ShadowMediaPlayer.setMediaInfoProvider(fonte -> null);
		shadowOf(prefs).receiveResult(shadowOf(prefs).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/8")));
		assertEquals("", tomDoAlarme.getSummary());

		tela.onItemClick(null, null, 3, 0);
		// Declining the confirmation keeps the one alarm created at the start.
		MainActivityTest.responder(false);
		assertEquals(1, dao.queryAlarmes().size());
		tela.onItemClick(null, null, 3, 0);
		MainActivityTest.responder(true);
		assertEquals(prefs.getString(R.string.todos_alarmes_excluidos), ShadowToast.getTextOfLatestToast());
		assertEquals(0, dao.queryAlarmes().size());
		tela.onItemClick(null, null, 4, 0);
		MainActivityTest.responder(true);
		assertEquals(prefs.getString(R.string.todos_remedios_excluidos), ShadowToast.getTextOfLatestToast());
		assertEquals(0, dao.queryRemedios().size());
		dao.close();

		// Cycling the main activity through stop and restart must refresh its list, which now
		// shows the empty view.
		main.pause().stop().restart().start().resume();
		View vazia = MainActivityTest.listaDaAba(main.get()).getEmptyView();
		assertEquals(View.VISIBLE, vazia.getVisibility());
	}

	@Test
	public void ajudaMostraTextoEBotaoOk() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The help item shows an alert with the text_ajuda message, and its neutral button closes
		// it.
		shadowOf(main).clickMenuItem(R.id.ajuda);
		AlertDialog ajuda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.text_ajuda), ((TextView) ajuda.findViewById(android.R.id.message)).getText().toString());
		ajuda.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertFalse(ajuda.isShowing());
	}
}
