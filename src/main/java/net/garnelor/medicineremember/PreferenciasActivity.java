/*
 * Shows the preference screen and offers static helpers that other screens use to read settings:
 * the clock style for formatting times and the alarm tone. Two clickable entries ask for
 * confirmation, then delete all alarms or all medicines through the DAO. The tone entry's summary
 * shows the chosen ringtone's title. It is set once from the stored value on create and updated by
 * a change listener whenever a new tone is picked.
 */
package net.garnelor.medicineremember;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.garnelor.medicineremember.database.DatabaseDAO;

public class PreferenciasActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	/**
	 * These keys must match the keys in the loaded preferences resource, because findPreference
	 * and the default SharedPreferences reads both look values up by them.
	 */
	public static final String 
		PREF_VIBRAR = "vibrar",
		PREF_APAGAR_TODOS_ALARMES = "apagarTodosAlarmes",
		PREF_APAGAR_TODOS_REMEDIOS = "apagarTodosRemedios",
		PREF_24HORAS = "24horas",
		PREF_TOM_DO_ALARME = "tomDoAlarme";
	
	private Preference 
		prefApagarTodosAlarmes,
		prefApagarTodosRemedios;
	private RingtonePreference prefTomDoAlarme;
	
	/**
	 * With 24-hour mode on, an evening time prints as 21:05; otherwise it prints as 9:05 followed
	 * by the locale's PM marker. The hour is not zero-padded in either mode.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String printHorario(Context context, Calendar horario) {
		String s = isPref24horas(context) ? "H:mm" : "h:mm a";
		return new SimpleDateFormat(s).format(horario.getTime());
	}
	
	/**
	 * Reads false when the setting has never been saved, so times show in 12-hour style by
	 * default.
	 */
	public static boolean isPref24horas(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_24HORAS, false);
	}
	
	/**
	 * When no tone has been stored, this falls back to the system's default notification sound
	 * URI.
	 */
	public static Uri getTomDoAlarme(Context context) {
		String uri = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TOM_DO_ALARME, null);
		return uri != null ? Uri.parse(uri) : Settings.System.DEFAULT_NOTIFICATION_URI;
	}
	
	/**
	 * Only builds the dialog, and the No button just closes it. Callers must call show()
	 * themselves.
	 */
	private static AlertDialog.Builder createConfirmDialog(Context context, String title, DialogInterface.OnClickListener yesEventListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setPositiveButton(android.R.string.yes, yesEventListener);
		dialog.setNegativeButton(android.R.string.no, null);
		dialog.setTitle(title);
		return dialog;
	}
	
	private static AlertDialog.Builder createConfirmDialog(Context context, int titleRes, DialogInterface.OnClickListener yesEventListener) {
		return createConfirmDialog(context, context.getResources().getString(titleRes), yesEventListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference resource must be loaded before findPreferences, or findPreference would
		// find nothing.
		addPreferencesFromResource(R.xml.preferencias);
		
		findPreferences();
		initializeSummaryTomAlarme();
		
		prefApagarTodosAlarmes.setOnPreferenceClickListener(this);
		prefApagarTodosRemedios.setOnPreferenceClickListener(this);
		
		prefTomDoAlarme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is the picked ringtone's URI as a string. Returning true lets the
				// preference store it. A tone that can't be resolved leaves the summary empty.
				String ringtonePath = (String) newValue;
				Ringtone ringtone = RingtoneManager.getRingtone(PreferenciasActivity.this, Uri.parse(ringtonePath));
				prefTomDoAlarme.setSummary(ringtone != null ? ringtone.getTitle(PreferenciasActivity.this) : "");
				return true;
			}
		});
	}

	private void findPreferences() {
		prefApagarTodosAlarmes = findPreference(PREF_APAGAR_TODOS_ALARMES);
		prefApagarTodosRemedios = findPreference(PREF_APAGAR_TODOS_REMEDIOS);
		prefTomDoAlarme = (RingtonePreference) findPreference(PREF_TOM_DO_ALARME);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = true;
		
		if (preference == prefApagarTodosAlarmes) {
			createConfirmDialog(this, R.string.confirmar_excluir_todos_alarmes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatabaseDAO dao = new DatabaseDAO(PreferenciasActivity.this);
					// The main screen's lists are not refreshed here; they reload in its onRestart
					// when the user returns.
					dao.excluirTodosAlarmes();
					dao.close();
					Toast.makeText(PreferenciasActivity.this, R.string.todos_alarmes_excluidos, Toast.LENGTH_SHORT).show();
				}
			}).show();
		} else if (preference == prefApagarTodosRemedios) {
			createConfirmDialog(this, R.string.confirmar_excluir_todos_remedios, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatabaseDAO dao = new DatabaseDAO(PreferenciasActivity.this);
					dao.excluirTodosRemedios();
					dao.close();
					Toast.makeText(PreferenciasActivity.this, R.string.todos_remedios_excluidos, Toast.LENGTH_SHORT).show();
				}
			}).show();
		} else {
			handled = false;
		}
		
		return handled;
	}

	/**
	 * Reads the stored tone under the preference's own key. When nothing is stored, it shows the
	 * default notification ringtone's title. If no ringtone can be resolved, the summary is left
	 * empty.
	 */
	private void initializeSummaryTomAlarme() {
		SharedPreferences shPrefs = getPreferenceManager().getSharedPreferences();
		String key = prefTomDoAlarme.getKey();
		String ringtonePath = shPrefs.getString(key, null);
		Ringtone ringtone = RingtoneManager.getRingtone(this, 
				ringtonePath != null ? 
						Uri.parse(ringtonePath) :
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		prefTomDoAlarme.setSummary(ringtone != null ? ringtone.getTitle(this) : "");
	}
}
