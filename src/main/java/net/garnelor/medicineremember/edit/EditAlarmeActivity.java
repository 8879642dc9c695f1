/*
 * Base screen for editing an alarm: its name, first date and time, how many times it repeats (or
 * forever), the repeat interval and unit, and which medicines it is linked to. onCreate wires the
 * widgets. repopularAlarme and carregarRemediosDoAlarme copy the alarme field into the form, while
 * carregarAlarme copies the form back into alarme and validates it, throwing DadoInvalidoException
 * on bad input. horarioSelecionado is the working date and time shared by the two picker dialogs,
 * the button labels and carregarAlarme. associarRemedios writes one alarm-medicine link per ticked
 * row through a DAO the caller passes in, and the new-medicine button returns a created medicine
 * that gets ticked in the list.
 */
package net.garnelor.medicineremember.edit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.garnelor.medicineremember.CriarRemedioActivity;
import net.garnelor.medicineremember.DadoInvalidoException;
import net.garnelor.medicineremember.PreferenciasActivity;
import net.garnelor.medicineremember.R;
import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.database.Remedio;

public abstract class EditAlarmeActivity extends ActionBarActivity {

    /**
     * Extra key for an alarm passed back as an activity result; EditRemedioActivity reads a newly
     * created alarm under this key.
     */
    public static final String RESULT_DATA_ALARME = "alarme";
    
    /**
     * The alarm being edited. The medicine adapter is built with this same object, so what
     * carregarRemediosDoAlarme loads into it is what the adapter checks against.
     */
    protected Alarme alarme = new Alarme();

    /**
     * Starts at the current moment; the pickers change it in place, repopularAlarme replaces it
     * with the alarm's time, and carregarAlarme stores it in alarme.
     */
    protected Calendar horarioSelecionado = Calendar.getInstance();
    protected EditText etNome;
    protected EditText etNumRepeticoes;
    protected EditText etRepetirCada;
    protected Button bOk;
    protected Button bCancelar;
    protected Button bDia;
    protected Button bHorario;
    protected Button bNovoRemedio;
    protected TextView tvLabelVezes;
    protected CheckBox chbParaSempre;
    protected Spinner spnRepetirCada;
    protected ListView listRemedios;
    protected SetHorarioListener horarioL;

    protected RemediosDoAlarmeAdapter remediosAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_alarme);
        
        getSupportActionBar().setBackgroundDrawable(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xffffff99, 0xffdfa8ff }));
        
        findViews();
        
        // controla o texto 'vez' ou 'vezes', de acordo com o que está definido no repetições
        etNumRepeticoes.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Text that is not a whole number, including an empty field, leaves the label
                    // as it was; 0 and negative counts get the singular form, just as 1 does.
                    int numRepeticoes = Integer.parseInt(s.toString());
                    tvLabelVezes.setText( (numRepeticoes <= 1 ? R.string.edit_label_vez : R.string.edit_label_vezes) );
                } catch (NumberFormatException e) {}
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // spinner de repetir cada
        ArrayAdapter<String> adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listarRepeticoesSpinner(getResources()));
        // The spinner position doubles as the repeat unit stored in the alarm, following the order
        // of listarRepeticoesSpinner: 0 minutes, 1 hours, 2 days, 3 weeks, 4 months.
        spnRepetirCada.setAdapter(adp);
        
        // horario pickers
        horarioL = new SetHorarioListener();
        // One listener serves both buttons and tells them apart by identity in onClick.
        bHorario.setOnClickListener(horarioL);
        bDia.setOnClickListener(horarioL);
        
        // novo remedio
        bNovoRemedio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(EditAlarmeActivity.this, CriarRemedioActivity.class);
                // Request code 0 is the only one this screen starts, so onActivityResult does not
                // check it.
                startActivityForResult(i, 0);
            }
        });
        
        // tratar check "Para sempre?"
        chbParaSempre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With forever ticked the count field is disabled, and carregarAlarme does not
                // read its text.
                etNumRepeticoes.setEnabled(!isChecked);
            }
        });
        
        // imprime os horarios nos botoes de horario e dia
        printHorarioOnButtons();
        
        // carrega a lista de remedios
        listRemedios.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Multiple choice mode keeps the per-row tick states that associarRemedios and
        // carregarRemediosDoAlarme read and set.
        listRemedios.setAdapter(remediosAdapter = new RemediosDoAlarmeAdapter(this, alarme));
    }
    
    private void findViews() {
        etNome = (EditText) findViewById(R.id.etNome);
        etNumRepeticoes = (EditText) findViewById(R.id.etNumRepeticoes);
        etRepetirCada = (EditText) findViewById(R.id.etRepetirCada);
        bOk = (Button) findViewById(R.id.bOk);
        bCancelar = (Button) findViewById(R.id.bCancelar);
        bDia = (Button) findViewById(R.id.bDia);
        bHorario = (Button) findViewById(R.id.bHorario);
        bNovoRemedio = (Button) findViewById(R.id.bNovoRemedio);
        tvLabelVezes = (TextView) findViewById(R.id.tvLabelVezes);
        chbParaSempre = (CheckBox) findViewById(R.id.chbParaSempre);
        spnRepetirCada = (Spinner) findViewById(R.id.spnRepetirCada);
        listRemedios = (ListView) findViewById(R.id.listRemedios);
    }
    
    /**
     * Labels for the repeat-unit spinner. Their order defines the numbers stored as the unit, so
     * reordering the array changes the meaning of saved alarms.
     */
    public static List<String> listarRepeticoesSpinner(Resources ress) {
        // ids das strings das unidades de repeticao, na ordem do spinner
        int[] arr = new int[]{
                R.string.repetir_cada_minutos,
                R.string.repetir_cada_horas,
                R.string.repetir_cada_dias,
                R.string.repetir_cada_semanas,
                R.string.repetir_cada_meses,
        };
        
        ArrayList<String> lista = new ArrayList<>();
        for (int r : arr)
            lista.add(ress.getString(r));
        return lista;
    }

    protected void repopularAlarme() {
        etNome.setText(alarme.getNome());
        // For a forever alarm the count text is left untouched; ticking the box disables the field
        // through the listener set in onCreate.
        if (alarme.getRepete() == Alarme.PARA_SEMPRE) {
            chbParaSempre.setChecked(true);
        } else {
            chbParaSempre.setChecked(false);
            etNumRepeticoes.setText(String.valueOf(alarme.getRepete()));
        }
        
        // valores
        etRepetirCada.setText(String.valueOf(alarme.getPassosRepeticao()));
        spnRepetirCada.setSelection(alarme.getUnidadeRepeticao());
        
        // The pickers were built with the time from onCreate, so they are moved to the alarm's
        // time too; without this a dialog would open at, and on confirm write back, the old hour
        // or date.
        horarioSelecionado = alarme.getHorario();
        printHorarioOnButtons();
        horarioL.setHorario(horarioSelecionado);
    }
    
    @SuppressLint("SimpleDateFormat")
    private void printHorarioOnButtons() {
        bHorario.setText( PreferenciasActivity.printHorario(this, horarioSelecionado) );
        // Formats in the default locale as two-digit day, short month name and four-digit year.
        bDia.setText( new SimpleDateFormat("dd/MMM/yyyy").format(horarioSelecionado.getTime()) );
    }
    
    /**
     * Fills alarme from the form even when validation then fails. Unparsable numbers become 0 so
     * validarCadastro rejects them with its own message: an empty repeat-every field, for example,
     * parses to 0 and raises the must-be-1-or-more error.
     */
    protected void carregarAlarme() throws DadoInvalidoException {
        alarme.setAdiado(false);
        alarme.setHorario(horarioSelecionado);
        alarme.setNome(etNome.getText().toString());
        
        try {
            alarme.setPassosRepeticao( Integer.parseInt(etRepetirCada.getText().toString()) );
        } catch (NumberFormatException e) {
            alarme.setPassosRepeticao(0);
        }
        
        try {
            // With forever ticked the count text is never parsed, so a blank or invalid count
            // cannot trigger the fallback below.
            alarme.setRepete(chbParaSempre.isChecked() ? Alarme.PARA_SEMPRE : Integer.parseInt(etNumRepeticoes.getText().toString()));
        } catch (NumberFormatException e) {
            alarme.setRepete(0);
        }
        
        alarme.setUnidadeRepeticao(spnRepetirCada.getSelectedItemPosition());
        
        validarCadastro(alarme);
    }
    
    /**
     * Checks in order and throws on the first problem only: a name that is blank after trimming,
     * then a zero interval, then a zero repeat count.
     */
    private void validarCadastro(Alarme alarme) throws DadoInvalidoException {
        if (alarme.getNome().trim().equals("")) {
            throw new DadoInvalidoException(this, R.string.edit_alarme_inval_nome_vazio);
        }
        
        if (alarme.getPassosRepeticao() == 0) {
            throw new DadoInvalidoException(this, R.string.edit_alarme_inval_repetir_cada_deve_ser_1_ou_mais);
        }
        
        if (alarme.getRepete() == 0) {
            throw new DadoInvalidoException(this, R.string.edit_alarme_inval_num_repeticoes_deve_ser_1_ou_mais);
        }
    }
    
    /**
     * The DAO call's return value is discarded, so it is made for its effect on alarme; setAlarme
     * then redraws, and every row is ticked or unticked by id membership, which also clears ticks
     * left from before. Needs remediosAdapter, so it must run after onCreate.
     */
    protected void carregarRemediosDoAlarme() {
        DatabaseDAO dao = new DatabaseDAO(this);
        dao.queryRemedios(alarme);
        dao.close();
        
        remediosAdapter.setAlarme(alarme);
        for (int i=0; i < remediosAdapter.getCount(); i++) {
            Remedio remedio = remediosAdapter.getItem(i);
            listRemedios.setItemChecked(i, remediosAdapter.hasRemedioNoAlarme(remedio));
        }
    }

    /**
     * Row i of the list and of the adapter is the same medicine, so the adapter's id for i is that
     * medicine's row id; positions never ticked read false from the sparse array. Only adds links;
     * nothing here removes links for unticked rows.
     */
    protected void associarRemedios(DatabaseDAO dao, long alarmeId) {
        SparseBooleanArray checkeds = listRemedios.getCheckedItemPositions();
        for (int i=0; i < listRemedios.getCount(); i++)
            if (checkeds.get(i)) {
                // recupera o ID do remedio atual
                long remedioId = remediosAdapter.getItemId(i);
                // adiciona o remedio como um dos remedios para o alarme
                dao.associarAlarmeRemedio(alarmeId, remedioId);
            }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
            // The created medicine arrives as an extra under EditRemedioActivity's result key, and
            // only its id is used.
            Remedio novoRemedio = (Remedio) data.getExtras().get(EditRemedioActivity.RESULT_DATA_REMEDIO);
            long newRemedioId = novoRemedio.getId();
            
            // em qual indice da lista o novoRemedio esta?
            remediosAdapter.requery();
            for (int i=0; i < remediosAdapter.getCount(); i++)
                if (remediosAdapter.getItemId(i) == newRemedioId) {
                    listRemedios.setItemChecked(i, true);
                    break;
                }
        }
    }
    
    /**
     * The field initialisers read horarioSelecionado and the 24-hour preference when the listener
     * is built in onCreate, so the dialogs start at that moment; setHorario moves them later.
     */
    private class SetHorarioListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

        private TimePickerDialog horarioPicker = new TimePickerDialog(EditAlarmeActivity.this, this,
                horarioSelecionado.get(Calendar.HOUR_OF_DAY), horarioSelecionado.get(Calendar.MINUTE),
                PreferenciasActivity.isPref24horas(EditAlarmeActivity.this));
        private DatePickerDialog diaPicker = new DatePickerDialog(EditAlarmeActivity.this, this,
                horarioSelecionado.get(Calendar.YEAR), horarioSelecionado.get(Calendar.MONTH),
                horarioSelecionado.get(Calendar.DAY_OF_MONTH));
        
        @Override
        public void onClick(View v) {
            if (v == bHorario)
                horarioPicker.show();
            else if (v == bDia)
                diaPicker.show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only hour and minute change; the date part of horarioSelecionado stays as it was.
            horarioSelecionado.set(Calendar.HOUR_OF_DAY, hourOfDay);
            horarioSelecionado.set(Calendar.MINUTE, minute);
            printHorarioOnButtons();
        }
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the time
            // of day is kept.
            horarioSelecionado.set(Calendar.YEAR, year);
            horarioSelecionado.set(Calendar.MONTH, monthOfYear);
            horarioSelecionado.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            printHorarioOnButtons();
        }
        
        /**
         * Only moves the values the dialogs show; the caller sets horarioSelecionado itself.
         */
        public void setHorario(Calendar horario) {
            horarioPicker.updateTime(
                    horario.get(Calendar.HOUR_OF_DAY), horario.get(Calendar.MINUTE));
            diaPicker.updateDate(
                    horario.get(Calendar.YEAR), horario.get(Calendar.MONTH), horario.get(Calendar.DAY_OF_MONTH));
        }
        
    }
    
}
