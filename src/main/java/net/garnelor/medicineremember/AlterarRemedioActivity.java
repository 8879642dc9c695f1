/*
 * Edits an existing medicine whose database id arrives in the launching intent. The medicine is
 * loaded, shown in the shared edit form together with its alarms, and on OK saved back. Its alarm
 * links are then replaced and the updated medicine is returned as the result. Invalid input raises
 * the form's validation exception, which is shown as a toast without leaving the screen.
 */
package net.garnelor.medicineremember;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.edit.EditRemedioActivity;

public class AlterarRemedioActivity extends EditRemedioActivity implements View.OnClickListener {

	/**
	 * The caller puts the medicine's database id under this key as a long; a missing key reads as
	 * 0.
	 */
	public static final String INTENT_EXTRA_REMEDIO_ID = "remedio_id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DatabaseDAO dao = new DatabaseDAO(this);
		long id = getIntent().getExtras().getLong(INTENT_EXTRA_REMEDIO_ID);
		remedio = dao.queryRemedioById(id);
		dao.close();
		
		repopularRemedio();
		carregarAlarmesDoRemedio();
		
		// Cancel stays the result unless OK completes, so Back or Cancel tells the caller nothing
		// was saved.
		setResult(RESULT_CANCELED);
		
		getSupportActionBar().setTitle(R.string.title_bar_editar_remedio);
		
		bCancelar.setOnClickListener(this);
		bOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == bCancelar) {
			finish();
		} else if (v == bOk) {
			try {
				carregarRemedio();
				DatabaseDAO dao = new DatabaseDAO(this);
				dao.alterarRemedio(remedio);
				long remedioId = remedio.getId();
				// Clearing the links before re-adding them keeps only the alarms selected at save
				// time and avoids duplicate links.
				dao.desassociarAlarmes(remedioId);
				associarAlarmes(dao, remedioId);
				dao.close();
				
				Intent resultData = new Intent();
				resultData.putExtra(RESULT_DATA_REMEDIO, remedio);
				setResult(RESULT_OK, resultData);
				finish();
			} catch(DadoInvalidoException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
