/*
 * Creates a new medicine. On OK the form is validated into the medicine object, which is then
 * inserted. The alarms chosen in the form are linked to the new row, and the medicine is returned
 * with its database id. A validation error is shown as a toast and leaves the form open.
 */
package net.garnelor.medicineremember;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.edit.EditRemedioActivity;

public class CriarRemedioActivity extends EditRemedioActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bOk.setOnClickListener(this);
		bCancelar.setOnClickListener(this);
		getSupportActionBar().setTitle(R.string.title_bar_criar_remedio);
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		if (v == bCancelar) {
			finish();
		} else if (v == bOk) {
			try {
				carregarRemedio();
				
				DatabaseDAO dao = new DatabaseDAO(this);
				long remedioId = dao.criarRemedio(remedio);
				associarAlarmes(dao, remedioId);
				dao.close();
				
				// The id is set before the object is put in the result, so the caller gets the
				// stored row's id.
				remedio.setId(remedioId);
				Intent i = new Intent();
				i.putExtra(RESULT_DATA_REMEDIO, remedio);
				setResult(RESULT_OK, i);
				finish();
			} catch(DadoInvalidoException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
