/*
 * Supplies the alarm list with one row per stored alarm. The rows are loaded from the database
 * when the adapter is built and again on every requery. Each row shows the alarm's name, a
 * repetition sentence built from localized format strings, and the alarm's time and date, with the
 * time following the 24-hour preference. The cached list is the only state. Count, item and id
 * lookups all read it, so it must be reloaded before the list view is told to redraw.
 */
package net.garnelor.medicineremember;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;

public class AlarmesAdapter extends BaseAdapter {

	private List<Alarme> alarmes;
	private Context context;
	
	public AlarmesAdapter(Context context) {
		this.context = context;
		queryAlarmes();
	}
	
	/**
	 * Opens a DAO only for this read and closes it at once. The result replaces the whole cached
	 * list instead of being merged into it.
	 */
	private void queryAlarmes() {
		DatabaseDAO dao = new DatabaseDAO(context);
		alarmes = dao.queryAlarmes();
		dao.close();
	}
	
	/**
	 * The reload must come before notifyDataSetChanged, or the list view would redraw from the old
	 * rows.
	 */
	public void requery() {
		queryAlarmes();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return alarmes.size();
	}

	@Override
	public Alarme getItem(int position) {
		return alarmes.get(position);
	}

	/**
	 * Row ids are the alarms' database ids, which the main screen's click and long-click listeners
	 * receive as their id argument.
	 */
	@Override
	public long getItemId(int position) {
		return alarmes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.alarme_list_item, null);
		
		TextView tvNomeAlarme = (TextView) view.findViewById(R.id.tvNomeAlarme);
		TextView tvRepeticao = (TextView) view.findViewById(R.id.tvRepeticao);
		TextView tvHora = (TextView) view.findViewById(R.id.tvHora);
		
		Alarme alarme = getItem(position);
		
		tvNomeAlarme.setText(alarme.getNome());
		tvRepeticao.setText(buildTextRepeticao(alarme));
		tvHora.setText(buildTextHora(alarme.getHorario()));
		
		return view;
	}
	
	/**
	 * Builds two lines: the time in the user's 12- or 24-hour style, a newline, then the same
	 * instant's date as day/abbreviated month/year.
	 */
	@SuppressLint("SimpleDateFormat")
	private String buildTextHora(Calendar horario) {
		return PreferenciasActivity.printHorario(context, horario) + '\n' + new SimpleDateFormat("dd/MMM/yyyy").format(horario.getTime());
	}
	
	private String buildTextRepeticao(Alarme alarme) {
		final String text;
		Resources resources = context.getResources();
		
		int unidadeRepeticao = alarme.getUnidadeRepeticao();
		// Indexed by the alarm's repetition unit, so 0 is minutes, 1 hours and so on up to 4 for
		// months. A unit outside 0..4 throws ArrayIndexOutOfBoundsException.
		int[] repetirCada = {
				R.string.repetir_cada_minutos,
				R.string.repetir_cada_horas,
				R.string.repetir_cada_dias,
				R.string.repetir_cada_semanas,
				R.string.repetir_cada_meses,
		};
		String repetUnit = resources.getString(repetirCada[unidadeRepeticao]);
		
		// A repeat count of -1 picks the "forever" sentence, which takes only the step and the
		// unit. Any other count is filled in first; for example count 3, step 8 and the hours unit
		// fill the three-argument format in that order.
		if (alarme.getRepete() == Alarme.PARA_SEMPRE) {
			text = context.getResources().getString(R.string.text_repeticao_alarme_para_sempre);
			return String.format(text, alarme.getPassosRepeticao(), repetUnit);
		} else {
			text = context.getResources().getString(R.string.text_repeticao_alarme);
			return String.format(text, alarme.getRepete(), alarme.getPassosRepeticao(), repetUnit);
		}
	}

}
