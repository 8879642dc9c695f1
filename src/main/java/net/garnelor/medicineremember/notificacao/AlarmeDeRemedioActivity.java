/*
 * Shows the medicines that fell due together and lets the user postpone them. The receiver opens
 * it with parallel arrays of names and ids, and the list shows the names. Pressing the button
 * saves a one-shot alarm through DatabaseDAO.adiarAlarme, links each id to it and closes the
 * screen. The spinner's selected position is read as an Alarme unit constant, so its entries must
 * follow the order of those constants.
 */
package net.garnelor.medicineremember.notificacao;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import net.garnelor.medicineremember.R;
import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.edit.EditAlarmeActivity;

public class AlarmeDeRemedioActivity extends Activity implements View.OnClickListener {

	/**
	 * Key for the medicine names; the receiver fills it in the same order as the ids under
	 * EXTRA_REMEDIOS_ID, so index i of both arrays refers to the same medicine.
	 */
	public static String EXTRA_REMEDIOS = "remedios";
	public static String EXTRA_REMEDIOS_ID = "remedios_id";

	private Spinner spnUnidade;
	private EditText etPassos;
	private Button bAdiar;
	
	private String[] remedios;
	private long[] remediosIds;
	private TextView tvHoraRemedios;
	private ListView listRemedios;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarme_de_remedio);

		findViews();

		// Both extras are required: without an extras bundle this line throws, and a missing array
		// fails at remedios.length or in associarRemedios.
		remedios = getIntent().getExtras().getStringArray(EXTRA_REMEDIOS);
		remediosIds = getIntent().getExtras().getLongArray(EXTRA_REMEDIOS_ID);

		bAdiar.setOnClickListener(this);

		// Mudar título conforme quantidade de remédios
		if (remedios.length > 1)
			tvHoraRemedios.setText(R.string.notif_title_hora_dos_remedios);
		
		// Adapter da lista dos remédios
		listRemedios.setAdapter(new RemediosAdapter());

		// Adapter do spinner
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, EditAlarmeActivity.listarRepeticoesSpinner(getResources()));
		// The selected position is later passed straight to adiarAlarme and matched against
		// Alarme.MINUTO through Alarme.MES, so listarRepeticoesSpinner must list units in that
		// order.
		spnUnidade.setAdapter(adp);
	}
	
	/**
	 * Inicia referências aos elementos da view
	 */
	private void findViews() {
		bAdiar = (Button) findViewById(R.id.bAdiar);
		etPassos = (EditText) findViewById(R.id.etPassos);
		spnUnidade = (Spinner) findViewById(R.id.spnUnidade);
		tvHoraRemedios = (TextView) findViewById(R.id.tvHoraRemedios);
		listRemedios = (ListView) findViewById(R.id.listRemedios);
	}

	@Override
	public void onClick(View v) {
		// Blank or non-numeric input leaves passos at 0 because the parse exception is swallowed,
		// so the zero check below rejects it just like a typed 0; negative numbers get through.
		int passos = 0;
		try {
			// Quantidade de unidades para adiar
			passos = Integer.parseInt(etPassos.getText().toString().trim());
		} catch (NumberFormatException e) {}
		
		// Verificar se o campo passos está preenchido
		if (passos == 0) {
			Toast.makeText(this, R.string.msg_adiar_0, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Criar e salvar o alarme
		DatabaseDAO dao = new DatabaseDAO(this);
		
		// The base alarm starts now, fires once and steps by one minute; adiarAlarme receives it
		// with the chosen count and unit position and returns the row id that the medicines are
		// then linked to.
		Alarme alarme = new Alarme();
		alarme.setHorario(Calendar.getInstance());
		alarme.setNome("<delayed>");		// TODO tem alguma forma melhor de fazer isso?
		alarme.setPassosRepeticao(1);
		alarme.setRepete(1);
		alarme.setUnidadeRepeticao(Alarme.MINUTO);
		
		long alarmeId = dao.adiarAlarme(alarme, passos, spnUnidade.getSelectedItemPosition());
		associarRemedios(dao, alarmeId);
		// The DAO is closed only after the links are written, since associarRemedios uses this
		// same open instance.
		dao.close();
		
		// Toast com mensagem de alarme adiado
		String text = String.format(getResources()
				.getString(R.string.alarme_adiado),
				passos + " " + getStringUnidadeSelecionada());
		// For input 3 with the hours position selected, the format receives "3 " followed by the
		// hours string.
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		
		finish();
	}

	/**
	 * Retorna a string da unidade de repetição selecionada na spinner
	 */
	private String getStringUnidadeSelecionada() {
		Resources res = getResources();
		String string;
		// The position is compared with the unit constants; a position that matches none returns
		// null.
		switch (spnUnidade.getSelectedItemPosition()) {
		case Alarme.MINUTO:
			string = res.getString(R.string.repetir_cada_minutos);
			break;
		case Alarme.HORA:
			string = res.getString(R.string.repetir_cada_horas);
			break;
		case Alarme.DIA:
			string = res.getString(R.string.repetir_cada_dias);
			break;
		case Alarme.SEMANA:
			string = res.getString(R.string.repetir_cada_semanas);
			break;
		case Alarme.MES:
			string = res.getString(R.string.repetir_cada_meses);
			break;
		default:
			string = null;
			break;
		}
		return string;
	}

	/**
	 * Associa um alarme ao array remediosIds
	 * 
	 * @param alarmeId
	 */
	private void associarRemedios(DatabaseDAO dao, long alarmeId) {
		// Makes one DAO call per id, so an empty array links nothing and a repeated id is passed
		// twice.
		for (long remedioId : remediosIds) {
			dao.associarAlarmeRemedio(alarmeId, remedioId);
		}
	}
	
	/**
	 * Classe para mostrar os nomes dos remédios em uma lista
	 */
	private class RemediosAdapter extends ArrayAdapter<String> {

		private Context context = AlarmeDeRemedioActivity.this;

		private RemediosAdapter() {
			// The resource and text-view ids are 0 because getView builds every row itself; the
			// superclass only keeps the names for getItem and getCount.
			super(AlarmeDeRemedioActivity.this, 0, 0, remedios);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Container
			LinearLayout view = new LinearLayout(context);
			// Each call builds a fresh horizontal row, with the icon to the left of the name.
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			view.setOrientation(LinearLayout.HORIZONTAL);

			// Nome do remédio
			LayoutInflater cInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// simple_list_item_1 is a single TextView, so the inflated root can be cast directly;
			// it is inflated without a parent and then added to the row.
			TextView tvNomeRemedio = (TextView) cInflater.inflate(android.R.layout.simple_list_item_1, null);
			tvNomeRemedio.setText(getItem(position));

			// Icone do remédio
			ImageView icone = new ImageView(context);
			icone.setImageDrawable(context.getResources().getDrawable(R.drawable.pills));
			// setPadding takes pixels, not density-independent units.
			icone.setPadding(5, 15, 5, 0);

			// Montar o view
			view.addView(icone);
			view.addView(tvNomeRemedio);

			return view;
		}
	}
}
