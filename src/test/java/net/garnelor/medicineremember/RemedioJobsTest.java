/*
 * Drives the medicine screens end to end under Robolectric against the real DatabaseDAO. Each test
 * seeds rows through the DAO, opens activities, acts on their views, then checks both the activity
 * result and what the DAO reads back. setUp creates two alarms before every test, and their ids
 * (manha, noite) are what tests mark in alarm lists and compare against. Moving between screens is
 * replayed by hand: abrir builds the next activity from the intent the previous one queued, and a
 * result is handed back with receiveResult.
 */
package net.garnelor.medicineremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemedioJobsTest {

	/**
	 * Opened on the Robolectric application in setUp and closed in tearDown, so each test gets its
	 * own DAO.
	 */
	private DatabaseDAO dao;
	/**
	 * Ids of the two alarms setUp creates, "Manhã" first and "Noite" second; every alarm list in
	 * these tests starts with just these two rows.
	 */
	private long manha, noite;

	@Before
	public void setUp() {
		dao = new DatabaseDAO(RuntimeEnvironment.getApplication());
		manha = criarAlarme(dao, "Manhã");
		noite = criarAlarme(dao, "Noite");
	}

	@After
	public void tearDown() {
		dao.close();
	}

	/**
	 * Builds an alarm at the current time with repeat -1, step 1 and unit Alarme.DIA, and returns
	 * the id the DAO gives the new row.
	 */
	static long criarAlarme(DatabaseDAO dao, String nome) {
		Alarme alarme = new Alarme();
		alarme.setNome(nome);
		alarme.setRepete(-1);
		alarme.setPassosRepeticao(1);
		alarme.setUnidadeRepeticao(Alarme.DIA);
		alarme.setHorario(Calendar.getInstance());
		return dao.criarAlarme(alarme);
	}

	/**
	 * The medicine is inserted first so its id exists before any link; each alarm id given is then
	 * linked to it, and with no alarm ids it gets no links.
	 */
	static long criarRemedio(DatabaseDAO dao, String nome, long... alarmes) {
		Remedio remedio = new Remedio();
		remedio.setNome(nome);
		long id = dao.criarRemedio(remedio);
		for (long alarme : alarmes)
			dao.associarAlarmeRemedio(alarme, id);
		return id;
	}

	/** Starts the activity that the given one asked for, as the system would. */
	static <T extends Activity> T abrir(Activity from, Class<T> type) {
		// peekNextStartedActivity leaves the intent queued, and the class check fails the test at
		// once if a different screen was requested.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Rows are found by item id rather than position, and only matching rows are checked; rows
	 * already checked stay checked.
	 */
	static void marcar(ListView list, long id) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemIdAtPosition(i) == id)
				list.setItemChecked(i, true);
	}

	/**
	 * queryAlarmes is called on the same object returned by the lookup, and the list is read from
	 * that object afterwards.
	 */
	private static List<Alarme> alarmesDe(DatabaseDAO dao, long remedioId) {
		Remedio remedio = dao.queryRemedioById(remedioId);
		dao.queryAlarmes(remedio);
		return remedio.getAlarmes();
	}

	@Test
	public void criarRemedioPeloMenuApareceNaListaOrdenada() {
		criarRemedio(dao, "dipirona");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.criar_remedio);
		CriarRemedioActivity criar = abrir(main.get(), CriarRemedioActivity.class);

		MainActivityTest.texto(criar, R.id.etNomeRemedio).setText("Aspirina");
		// Two rows: the manha and noite alarms from setUp.
		assertEquals(2, MainActivityTest.lista(criar, R.id.listAlarmes).getCount());
		marcar(MainActivityTest.lista(criar, R.id.listAlarmes), noite);
		MainActivityTest.clicar(criar, R.id.bOk);

		assertTrue(criar.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(criar).getResultCode());
		Remedio novo = (Remedio) shadowOf(criar).getResultIntent().getSerializableExtra("remedio");
		List<Alarme> alarmes = alarmesDe(dao, novo.getId());
		assertEquals(1, alarmes.size());
		assertEquals(noite, alarmes.get(0).getId());

		// The stop and restart cycle brings the main screen back to the front; the list then holds
		// "Aspirina" at row 0 and "dipirona" at row 1 even though "dipirona" was saved first.
		main.pause().stop().restart().start().resume();
		ListView list = MainActivityTest.listaDaAba(main.get());
		assertEquals("Aspirina", MainActivityTest.textoDaLinha(list, 0));
		assertEquals("dipirona", MainActivityTest.textoDaLinha(list, 1));
	}

	@Test
	public void nomeEmBrancoMostraAvisoENaoSalva() {
		CriarRemedioActivity criar = Robolectric.setupActivity(CriarRemedioActivity.class);
		// Both an empty name and a whitespace-only name must give the same toast. Afterwards the
		// screen is still open and no medicine is stored.
		for (String nome : new String[] { "", "   " }) {
			MainActivityTest.texto(criar, R.id.etNomeRemedio).setText(nome);
			MainActivityTest.clicar(criar, R.id.bOk);
			assertEquals(criar.getString(R.string.edit_remedio_inval_nome_vazio), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(criar.isFinishing());
		assertEquals(0, dao.queryRemedios().size());
	}

	@Test
	public void alterarRemedioPeloToqueNaLinha() {
		long id = criarRemedio(dao, "Aspirina", manha);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = MainActivityTest.listaDaAba(main);
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		AlterarRemedioActivity alterar = abrir(main, AlterarRemedioActivity.class);

		assertEquals("Aspirina", MainActivityTest.texto(alterar, R.id.etNomeRemedio).getText().toString());
		// The edit form opens with manha (row 0) checked and noite (row 1) unchecked, matching the
		// single link made above.
		assertTrue(MainActivityTest.lista(alterar, R.id.listAlarmes).isItemChecked(0));
		assertFalse(MainActivityTest.lista(alterar, R.id.listAlarmes).isItemChecked(1));

		MainActivityTest.texto(alterar, R.id.etNomeRemedio).setText("Aspirina C");
		MainActivityTest.lista(alterar, R.id.listAlarmes).setItemChecked(0, false);
		MainActivityTest.lista(alterar, R.id.listAlarmes).setItemChecked(1, true);
		MainActivityTest.clicar(alterar, R.id.bOk);

		assertEquals(Activity.RESULT_OK, shadowOf(alterar).getResultCode());
		assertEquals("Aspirina C", dao.queryRemedioById(id).getNome());
		List<Alarme> alarmes = alarmesDe(dao, id);
		assertEquals(1, alarmes.size());
		assertEquals(noite, alarmes.get(0).getId());
	}

	@Test
	public void cancelarAlteracaoNaoSalva() {
		long id = criarRemedio(dao, "Aspirina", manha);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlterarRemedioActivity.class)
				.putExtra(AlterarRemedioActivity.INTENT_EXTRA_REMEDIO_ID, id);
		AlterarRemedioActivity alterar = Robolectric.buildActivity(AlterarRemedioActivity.class, intent).setup().get();
		MainActivityTest.texto(alterar, R.id.etNomeRemedio).setText("Outro");
		MainActivityTest.lista(alterar, R.id.listAlarmes).setItemChecked(0, false);
		MainActivityTest.clicar(alterar, R.id.bCancelar);

		assertTrue(alterar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alterar).getResultCode());
		assertEquals("Aspirina", dao.queryRemedioById(id).getNome());
		assertEquals(1, alarmesDe(dao, id).size());
	}

	@Test
	public void excluirRemedioComToqueLongo() {
		long id = criarRemedio(dao, "Aspirina", manha);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = MainActivityTest.listaDaAba(main);

		// The first long click is answered false and the row stays; the second is answered true
		// and the medicine is deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
		MainActivityTest.responder(false);
		assertEquals(1, list.getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
		MainActivityTest.responder(true);
		assertEquals(main.getString(R.string.remedio_excluido), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		assertNull(dao.queryRemedioById(id));
		// The manha alarm itself remains, but no medicine is linked to it any more.
		Alarme alarme = dao.queryAlarmeById(manha);
		dao.queryRemedios(alarme);
		assertEquals(0, alarme.getRemedios().size());
	}

	@Test
	public void novoAlarmeDoFormularioVoltaMarcado() {
		CriarRemedioActivity criar = Robolectric.setupActivity(CriarRemedioActivity.class);
		MainActivityTest.texto(criar, R.id.etNomeRemedio).setText("Aspirina");
		marcar(MainActivityTest.lista(criar, R.id.listAlarmes), noite);
		MainActivityTest.clicar(criar, R.id.bNovoAlarme);
		CriarAlarmeActivity alarme = abrir(criar, CriarAlarmeActivity.class);
		MainActivityTest.texto(alarme, R.id.etNome).setText("Almoço");
		MainActivityTest.clicar(alarme, R.id.bOk);

		// getNextStartedActivity takes the intent that abrir only peeked at, and the alarm
		// screen's result code and intent are delivered to the form as its result.
		shadowOf(criar).receiveResult(shadowOf(criar).getNextStartedActivity(), shadowOf(alarme).getResultCode(),
				shadowOf(alarme).getResultIntent());
		// Running the main looper lets queued work finish before the rows are counted: three means
		// the two setUp alarms plus "Almoço".
		shadowOf(criar.getMainLooper()).idle();
		assertEquals(3, MainActivityTest.lista(criar, R.id.listAlarmes).getCount());
		MainActivityTest.clicar(criar, R.id.bOk);

		// The only stored medicine is the one just saved, linked to "Almoço" first and noite
		// second.
		List<Alarme> alarmes = alarmesDe(dao, dao.queryRemedios().get(0).getId());
		assertEquals(2, alarmes.size());
		assertEquals("Almoço", alarmes.get(0).getNome());
		assertEquals(noite, alarmes.get(1).getId());
	}
}
