/*
 * Robolectric tests that drive the alarm screens and then read back through DatabaseDAO what those
 * screens stored. They cover creating an alarm from the main menu, editing it by tapping its row,
 * cancelling an edit, deleting with a long press, how alarm rows render, and adding a medicine
 * from inside the alarm form. setUp creates two medicines before every test and keeps their ids,
 * and tearDown closes the dao. The helpers store alarms directly, build Calendars exact to the
 * minute and flush the main looper. View lookup and clicks come from MainActivityTest's static
 * helpers.
 */
package net.garnelor.medicineremember;

import static net.garnelor.medicineremember.MainActivityTest.clicar;
import static net.garnelor.medicineremember.MainActivityTest.lista;
import static net.garnelor.medicineremember.MainActivityTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.database.Remedio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmeJobsTest {

	/**
	 * Opened fresh in setUp for each test and closed in tearDown; tests write fixtures through it
	 * and check what the activities saved.
	 */
	private DatabaseDAO dao;
	/**
	 * Ids of the two medicines created in setUp, created in this order; the edit test expects
	 * Aspirina on row 0 and Dipirona on row 1 of the medicine list.
	 */
	private long aspirina, dipirona;

	@Before
	public void setUp() {
		dao = new DatabaseDAO(RuntimeEnvironment.getApplication());
		aspirina = RemedioJobsTest.criarRemedio(dao, "Aspirina");
		dipirona = RemedioJobsTest.criarRemedio(dao, "Dipirona");
	}

	@After
	public void tearDown() {
		dao.close();
	}

	/**
	 * Stores an alarm straight through the DAO, without the form, and returns its new id; passing
	 * -1 for repete gives an alarm the edit screen shows with the forever checkbox checked.
	 */
	private long criarAlarme(String nome, int repete, int passos, int unidade, Calendar horario) {
		Alarme alarme = new Alarme();
		alarme.setNome(nome);
		alarme.setRepete(repete);
		alarme.setPassosRepeticao(passos);
		alarme.setUnidadeRepeticao(unidade);
		alarme.setHorario(horario);
		return dao.criarAlarme(alarme);
	}

	/**
	 * mes is Calendar's zero-based month, so callers pass constants such as Calendar.JANUARY.
	 */
	private static Calendar em(int ano, int mes, int dia, int hora, int minuto) {
		Calendar c = Calendar.getInstance();
		c.set(ano, mes, dia, hora, minuto, 0);
		// getInstance carries the current milliseconds and set() does not touch them, so they are
		// cleared here to make the instant exact to the minute.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String textoDe(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs whatever is queued on the main looper, such as posted UI updates, so the assertions
	 * that follow see its effects.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Tab index 1 is the alarm tab; MainActivityTest checks that its text is tab_name_alarmes.
	 */
	private static MainActivity abaDeAlarmes() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		idle();
		return main;
	}

	@Test
	public void criarAlarmePeloMenuComPickersERemedios() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The menu item starts CriarAlarmeActivity, and RemedioJobsTest.abrir returns that started
		// activity.
		shadowOf(main).clickMenuItem(R.id.criar_alarme);
		CriarAlarmeActivity criar = RemedioJobsTest.abrir(main, CriarAlarmeActivity.class);

		// The form starts with both counts at 1, the unit at DIA and the singular label; typing 3
		// switches the label to the plural, so the label follows the text field.
		assertEquals("1", texto(criar, R.id.etNumRepeticoes).getText().toString());
		assertEquals("1", texto(criar, R.id.etRepetirCada).getText().toString());
		assertEquals(Alarme.DIA, ((Spinner) criar.findViewById(R.id.spnRepetirCada)).getSelectedItemPosition());
		assertEquals(criar.getString(R.string.edit_label_vez), textoDe(criar, R.id.tvLabelVezes));
		texto(criar, R.id.etNumRepeticoes).setText("3");
		assertEquals(criar.getString(R.string.edit_label_vezes), textoDe(criar, R.id.tvLabelVezes));

		clicar(criar, R.id.bHorario);
		// The picker is the latest dialog shown; updateTime plus the positive button stands in for
		// the user choosing 21:05.
		TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
		hora.updateTime(21, 5);
		hora.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		clicar(criar, R.id.bDia);
		DatePickerDialog dia = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dia.updateDate(2030, Calendar.JANUARY, 15);
		dia.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// With no 24-hour preference set, the button shows the 12-hour form, and the date shows
		// day, abbreviated month and year.
		assertEquals("9:05 PM", textoDe(criar, R.id.bHorario));
		assertEquals("15/Jan/2030", textoDe(criar, R.id.bDia));

		texto(criar, R.id.etNome).setText("Noite");
		texto(criar, R.id.etRepetirCada).setText("8");
		((Spinner) criar.findViewById(R.id.spnRepetirCada)).setSelection(Alarme.HORA);
		// Checks the row of the list whose id is dipirona, so only that medicine should be linked.
		RemedioJobsTest.marcar(lista(criar, R.id.listRemedios), dipirona);
		clicar(criar, R.id.bOk);

		assertEquals(Activity.RESULT_OK, shadowOf(criar).getResultCode());
		// The result intent carries the saved Alarme under the "alarme" extra; only its id is
		// used, to reload the row from the database.
		long id = ((Alarme) shadowOf(criar).getResultIntent().getSerializableExtra("alarme")).getId();
		Alarme salvo = dao.queryAlarmeById(id);
		assertEquals("Noite", salvo.getNome());
		assertEquals(3, salvo.getRepete());
		assertEquals(8, salvo.getPassosRepeticao());
		assertEquals(Alarme.HORA, salvo.getUnidadeRepeticao());
		// Compares whole minutes (milliseconds divided by 60000), so seconds or milliseconds left
		// by the picker path do not fail the check.
		assertEquals(em(2030, Calendar.JANUARY, 15, 21, 5).getTimeInMillis() / 60000, salvo.getHorario().getTimeInMillis() / 60000);
		// Fills salvo's medicine list from the stored links, so the next lines see which medicines
		// the form linked.
		dao.queryRemedios(salvo);
		assertEquals(1, salvo.getRemedios().size());
		assertEquals(dipirona, salvo.getRemedios().get(0).getId());
	}

	@Test
	public void paraSempreDesabilitaRepeticoesEGuardaMenosUm() {
		CriarAlarmeActivity criar = Robolectric.setupActivity(CriarAlarmeActivity.class);
		texto(criar, R.id.etNome).setText("Sempre");
		((CheckBox) criar.findViewById(R.id.chbParaSempre)).setChecked(true);
		// Checking the forever box disables the count field, and the alarm is stored with repete
		// equal to Alarme.PARA_SEMPRE.
		assertFalse(texto(criar, R.id.etNumRepeticoes).isEnabled());
		clicar(criar, R.id.bOk);
		assertEquals(Alarme.PARA_SEMPRE, dao.queryAlarmes().get(0).getRepete());
	}

	@Test
	public void dadosInvalidosMostramAvisoENaoSalvam() {
		CriarAlarmeActivity criar = Robolectric.setupActivity(CriarAlarmeActivity.class);
		// Each row holds the name, the repeat-every value, the repetition count and the expected
		// toast message; a name of only a space, and an empty or 0 value in either number field,
		// must be rejected.
		Object[][] casos = {
				{ " ", "1", "1", R.string.edit_alarme_inval_nome_vazio },
				{ "A", "", "1", R.string.edit_alarme_inval_repetir_cada_deve_ser_1_ou_mais },
				{ "A", "0", "1", R.string.edit_alarme_inval_repetir_cada_deve_ser_1_ou_mais },
				{ "A", "1", "", R.string.edit_alarme_inval_num_repeticoes_deve_ser_1_ou_mais },
				{ "A", "1", "0", R.string.edit_alarme_inval_num_repeticoes_deve_ser_1_ou_mais },
		};
		for (Object[] caso : casos) {
			texto(criar, R.id.etNome).setText((String) caso[0]);
			texto(criar, R.id.etRepetirCada).setText((String) caso[1]);
			texto(criar, R.id.etNumRepeticoes).setText((String) caso[2]);
			clicar(criar, R.id.bOk);
			assertEquals(criar.getString((Integer) caso[3]), ShadowToast.getTextOfLatestToast());
		}
		// After all five rejections the screen is still open and nothing has been stored.
		assertFalse(criar.isFinishing());
		assertEquals(0, dao.queryAlarmes().size());
	}

	@Test
	public void alterarAlarmePeloToqueNaLinha() {
		// A forever alarm every 6 hours, linked only to aspirina, so the edit form must load the
		// checkbox, the unit, the date, the time and the one checked medicine.
		long id = criarAlarme("Noite", -1, 6, Alarme.HORA, em(2030, Calendar.JANUARY, 15, 21, 5));
		dao.associarAlarmeRemedio(id, aspirina);
		MainActivity main = abaDeAlarmes();
		ListView list = MainActivityTest.listaDaAba(main);
		// Tapping row 0 passes that row's id and opens AlterarAlarmeActivity for this alarm.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		AlterarAlarmeActivity alterar = RemedioJobsTest.abrir(main, AlterarAlarmeActivity.class);

		assertEquals("Noite", texto(alterar, R.id.etNome).getText().toString());
		assertTrue(((CheckBox) alterar.findViewById(R.id.chbParaSempre)).isChecked());
		assertEquals("6", texto(alterar, R.id.etRepetirCada).getText().toString());
		assertEquals(Alarme.HORA, ((Spinner) alterar.findViewById(R.id.spnRepetirCada)).getSelectedItemPosition());
		assertEquals("15/Jan/2030", textoDe(alterar, R.id.bDia));
		assertEquals("9:05 PM", textoDe(alterar, R.id.bHorario));
		assertTrue(lista(alterar, R.id.listRemedios).isItemChecked(0));
		assertFalse(lista(alterar, R.id.listRemedios).isItemChecked(1));

		((CheckBox) alterar.findViewById(R.id.chbParaSempre)).setChecked(false);
		texto(alterar, R.id.etNumRepeticoes).setText("2");
		lista(alterar, R.id.listRemedios).setItemChecked(0, false);
		lista(alterar, R.id.listRemedios).setItemChecked(1, true);
		clicar(alterar, R.id.bOk);

		Alarme salvo = dao.queryAlarmeById(id);
		assertEquals(2, salvo.getRepete());
		dao.queryRemedios(salvo);
		// Exactly one linked medicine is left, so saving replaces the old links rather than adding
		// to them.
		assertEquals(1, salvo.getRemedios().size());
		assertEquals(dipirona, salvo.getRemedios().get(0).getId());
	}

	@Test
	public void cancelarAlteracaoNaoSalva() {
		long id = criarAlarme("Noite", 2, 6, Alarme.HORA, em(2030, Calendar.JANUARY, 15, 21, 5));
		// Opens the edit screen directly with the id extra, skipping the main list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlterarAlarmeActivity.class)
				.putExtra(AlterarAlarmeActivity.INTENT_EXTRA_ALARME_ID, id);
		AlterarAlarmeActivity alterar = Robolectric.buildActivity(AlterarAlarmeActivity.class, intent).setup().get();
		texto(alterar, R.id.etNome).setText("Outro");
		clicar(alterar, R.id.bCancelar);
		// Cancel returns RESULT_CANCELED, and the stored name stays "Noite" although the field was
		// changed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alterar).getResultCode());
		assertEquals("Noite", dao.queryAlarmeById(id).getNome());
	}

	@Test
	public void excluirAlarmeComToqueLongo() {
		long id = criarAlarme("Noite", 2, 6, Alarme.HORA, Calendar.getInstance());
		dao.associarAlarmeRemedio(id, aspirina);
		MainActivity main = abaDeAlarmes();
		ListView list = MainActivityTest.listaDaAba(main);

		// Calls the long-click listener directly with the row's id; answering no keeps the row,
		// and answering yes removes the alarm and its link to aspirina.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, id);
		MainActivityTest.responder(false);
		assertEquals(1, list.getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, id);
		MainActivityTest.responder(true);
		assertEquals(main.getString(R.string.alarme_excluido), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		assertNull(dao.queryAlarmeById(id));
		Remedio remedio = dao.queryRemedioById(aspirina);
		dao.queryAlarmes(remedio);
		assertEquals(0, remedio.getAlarmes().size());
	}

	@Test
	public void linhasDeAlarmeMostramRepeticaoHoraEData() {
		criarAlarme("A conta", 3, 8, Alarme.HORA, em(2030, Calendar.JANUARY, 15, 21, 5));
		criarAlarme("B sempre", -1, 2, Alarme.SEMANA, em(2030, Calendar.MARCH, 1, 7, 30));
		// Postpones the first alarm by 10 minutes; the tab still shows 2 rows, so the postponed
		// record adiarAlarme creates is not listed there.
		dao.adiarAlarme(dao.queryAlarmes().get(0), 10, Alarme.MINUTO);
		// Set before the activity is built, so the rows are rendered in 24-hour form.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(PreferenciasActivity.PREF_24HORAS, true).commit();
		ListView list = MainActivityTest.listaDaAba(abaDeAlarmes());

		assertEquals(2, list.getCount());
		View conta = list.getAdapter().getView(0, null, list);
		assertEquals("A conta", ((TextView) conta.findViewById(R.id.tvNomeAlarme)).getText().toString());
		// The counted alarm uses text_repeticao_alarme with count 3, step 8 and "horas"; the
		// forever alarm below uses a separate string that has no count.
		assertEquals(list.getContext().getString(R.string.text_repeticao_alarme, 3, 8, "horas"),
				((TextView) conta.findViewById(R.id.tvRepeticao)).getText().toString());
		// Time and date sit on two lines; in 24-hour form 7:30 has no leading zero on the hour,
		// while the day 01 keeps its zero.
		assertEquals("21:05\n15/Jan/2030", ((TextView) conta.findViewById(R.id.tvHora)).getText().toString());
		View sempre = list.getAdapter().getView(1, null, list);
		assertEquals(list.getContext().getString(R.string.text_repeticao_alarme_para_sempre, 2, "semanas"),
				((TextView) sempre.findViewById(R.id.tvRepeticao)).getText().toString());
		assertEquals("7:30\n01/Mar/2030", ((TextView) sempre.findViewById(R.id.tvHora)).getText().toString());
	}

	@Test
	public void novoRemedioDoFormularioVoltaMarcado() {
		CriarAlarmeActivity criar = Robolectric.setupActivity(CriarAlarmeActivity.class);
		texto(criar, R.id.etNome).setText("Noite");
		RemedioJobsTest.marcar(lista(criar, R.id.listRemedios), dipirona);
		// Creates a medicine from inside the alarm form while Dipirona is already checked.
		clicar(criar, R.id.bNovoRemedio);
		CriarRemedioActivity remedio = RemedioJobsTest.abrir(criar, CriarRemedioActivity.class);
		texto(remedio, R.id.etNomeRemedio).setText("Amoxicilina");
		clicar(remedio, R.id.bOk);

		// Hands CriarRemedioActivity's result back to the alarm form as if the system delivered
		// it.
		shadowOf(criar).receiveResult(shadowOf(criar).getNextStartedActivity(), shadowOf(remedio).getResultCode(),
				shadowOf(remedio).getResultIntent());
		idle();
		// The list now has 3 rows: the two from setUp plus Amoxicilina.
		assertEquals(3, lista(criar, R.id.listRemedios).getCount());
		clicar(criar, R.id.bOk);

		Alarme salvo = dao.queryAlarmes().get(0);
		dao.queryRemedios(salvo);
		// Both the new medicine and the earlier checked one are linked, so the new row came back
		// checked; the new one comes first in the saved list.
		assertEquals(2, salvo.getRemedios().size());
		assertEquals("Amoxicilina", salvo.getRemedios().get(0).getNome());
		assertEquals(dipirona, salvo.getRemedios().get(1).getId());
	}
}
