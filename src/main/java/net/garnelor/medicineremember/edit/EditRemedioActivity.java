/*
 * Base screen for entering a medicine's name and choosing which alarms it is linked to. onCreate
 * builds the view and a multiple-choice list of every alarm. repopularRemedio and
 * carregarAlarmesDoRemedio fill the form from the remedio field, carregarRemedio copies the name
 * back and validates it, and associarAlarmes writes one link per ticked alarm through a DAO the
 * caller passes in. The new-alarm button opens the alarm-creation screen, and the alarm it returns
 * is ticked in the list.
 */
package net.garnelor.medicineremember.edit;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import net.garnelor.medicineremember.CriarAlarmeActivity;
import net.garnelor.medicineremember.DadoInvalidoException;
import net.garnelor.medicineremember.R;
import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.database.Remedio;

public abstract class EditRemedioActivity extends ActionBarActivity {

    public static final String RESULT_DATA_REMEDIO = "remedio";
    /**
     * The medicine being edited; the alarm adapter receives this same object, so it checks
     * membership against it until setRemedio replaces it.
     */
    protected Remedio remedio = new Remedio();
    protected EditText etNomeRemedio;
    protected Button bNovoAlarme;
    protected Button bOk;
    protected Button bCancelar;
    protected ListView listAlarmes;
    protected AlarmesDoRemedioAdapter alarmesAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_remedio);
        
        getSupportActionBar().setBackgroundDrawable(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xffff9999, 0xffffffff }));
        
        findViews();
        
        listAlarmes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listAlarmes.setAdapter(alarmesAdapter = new AlarmesDoRemedioAdapter(this, remedio));
        
        bNovoAlarme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(EditRemedioActivity.this, CriarAlarmeActivity.class);
                startActivityForResult(i, 0);
            }
        });
    }
    
    private void findViews() {
        etNomeRemedio = (EditText) findViewById(R.id.etNomeRemedio);
        bNovoAlarme = (Button) findViewById(R.id.bNovoAlarme);
        bOk = (Button) findViewById(R.id.bOk);
        bCancelar = (Button) findViewById(R.id.bCancelar);
        listAlarmes = (ListView) findViewById(R.id.listAlarmes);
    }
    
    protected void repopularRemedio() {
        etNomeRemedio.setText(remedio.getNome());
    }
    
    protected void carregarRemedio() throws DadoInvalidoException {
        remedio.setNome(etNomeRemedio.getText().toString());
        validarRemedio();
    }

    /**
     * The DAO call's return value is discarded, so it is made for its effect on remedio;
     * setRemedio then redraws, and each row is ticked or unticked by id membership, clearing ticks
     * left from before.
     */
    protected void carregarAlarmesDoRemedio() {
        DatabaseDAO dao = new DatabaseDAO(this);
        dao.queryAlarmes(remedio);
        dao.close();
        
        alarmesAdapter.setRemedio(remedio);
        for (int i=0; i < alarmesAdapter.getCount(); i++) {
            Alarme alarme = alarmesAdapter.getItem(i);
            listAlarmes.setItemChecked(i, alarmesAdapter.hasAlarmeNoRemedio(alarme));
        }
    }
    
    /**
     * Rejects a name that is empty or only whitespace.
     */
    public void validarRemedio() throws DadoInvalidoException {
        if (remedio.getNome().trim().equals("")) {
            throw new DadoInvalidoException(this, R.string.edit_remedio_inval_nome_vazio);
        }
    }
    
    /**
     * Position i in the ListView and in the adapter is the same alarm, so the adapter's id for i
     * is that alarm's row id; positions never ticked read false. Only adds links, and the caller
     * opens and closes dao.
     */
    protected void associarAlarmes(DatabaseDAO dao, long remedioId) {
        SparseBooleanArray checkeds = listAlarmes.getCheckedItemPositions();
        for (int i=0; i < listAlarmes.getCount(); i++)
            if (checkeds.get(i)) {
                // recupera o ID do alarme atual
                long alarmeId = alarmesAdapter.getItemId(i);
                // adiciona o alarme como um dos alarmes do remedio
                dao.associarAlarmeRemedio(alarmeId, remedioId);
            }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
            // requestCode is not checked because this screen starts only one kind of child
            // activity; of the returned alarm only the id is used.
            Alarme novoAlarme = (Alarme) data.getExtras().get(EditAlarmeActivity.RESULT_DATA_ALARME);
            long newAlarmeId = novoAlarme.getId();
            
            // em qual indice da lista o novoAlarme esta?
            alarmesAdapter.requery();
            // The list was reloaded just before so the new alarm has a row; it is found by id
            // because a new row need not be last. If no id matches, nothing is ticked.
            for (int i=0; i < alarmesAdapter.getCount(); i++)
                if (alarmesAdapter.getItemId(i) == newAlarmeId) {
                    listAlarmes.setItemChecked(i, true);
                    break;
                }
        }
    }
    
}
