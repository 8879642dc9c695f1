/*
 * Edits an existing alarm. It loads the alarm whose id comes in the launching intent and fills the
 * shared edit form from it. On OK it writes the form back, rebuilds the alarm's medicine links and
 * returns the updated alarm to the caller. A validation error from the form is shown as a short
 * toast and the screen stays open.
 */
package net.garnelor.medicineremember;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.edit.EditAlarmeActivity;

public class AlterarAlarmeActivity extends EditAlarmeActivity implements View.OnClickListener {

	/**
	 * The caller must store the alarm's database id under this key as a long.
	 */
	public static final String INTENT_EXTRA_ALARME_ID = "alarme_id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        DatabaseDAO dao = new DatabaseDAO(this);
        // getExtras() returns null when the intent carries no extras, and an absent key reads as
        // 0.
        long alarmeId = getIntent().getExtras().getLong(INTENT_EXTRA_ALARME_ID);
        alarme = dao.queryAlarmeById(alarmeId);
        dao.close();
        
        repopularAlarme();
        carregarRemediosDoAlarme();
        
        getSupportActionBar().setTitle(R.string.title_bar_editar_alarme);
        
        // Cancel is the default result, so leaving by Back or the Cancel button reports that
        // nothing changed.
        setResult(RESULT_CANCELED);
        
        bCancelar.setOnClickListener(this);
		bOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == bCancelar) {
			finish();
		} else if (v == bOk) {
			try {
				carregarAlarme();
				DatabaseDAO dao = new DatabaseDAO(this);
				dao.alterarAlarme(alarme);
				
				long alarmeId = alarme.getId();
				// All existing links are removed and rebuilt from the form's current selection, so
				// medicines unchecked in the form are dropped.
				dao.desassociarRemedios(alarmeId);
				associarRemedios(dao, alarmeId);
				dao.close();
				
				Intent resultData = new Intent();
				resultData.putExtra(RESULT_DATA_ALARME, alarme);
				setResult(RESULT_OK, resultData);
				finish();
				
			} catch(DadoInvalidoException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
