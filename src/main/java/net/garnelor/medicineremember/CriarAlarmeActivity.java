/*
 * Creates a new alarm from the shared edit form, which starts from fixed defaults. On OK the form
 * is validated and the alarm is inserted. The selected medicines are then linked to the new row,
 * and the alarm, now carrying its database id, is returned to the caller. Validation messages
 * appear as a toast and keep the form open.
 */
package net.garnelor.medicineremember;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.edit.EditAlarmeActivity;

public class CriarAlarmeActivity extends EditAlarmeActivity implements View.OnClickListener {

	public static final String RESULT_DATA_ALARME = "alarme";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bOk.setOnClickListener(this);
		bCancelar.setOnClickListener(this);
		
		// Defaults: one repetition, starting at the current time, repeating every 1 day.
		etNumRepeticoes.setText("1");
		horarioSelecionado = Calendar.getInstance();
		etRepetirCada.setText("1");
		spnRepetirCada.setSelection(Alarme.DIA);
		
		getSupportActionBar().setTitle(R.string.title_bar_criar_alarme);
		
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		if (v == bOk) {
			try {
				carregarAlarme();
				
				DatabaseDAO dao = new DatabaseDAO(this);
				long alarmeId = dao.criarAlarme(alarme);
				// The new row's id must be set on the object before it is put in the result,
				// because the caller receives this object and not a reloaded copy.
				alarme.setId(alarmeId);
				
				associarRemedios(dao, alarmeId);
				dao.close();
				
				Intent resultData = new Intent();
				resultData.putExtra(RESULT_DATA_ALARME, alarme);
				setResult(RESULT_OK, resultData);
				
				finish();
			} catch(DadoInvalidoException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else if (v == bCancelar) {
			finish();
		}
	}
}
