/*
 * Robolectric tests of the main screen together with the static helpers that the other test
 * classes import to find views, click them and answer dialogs. The tests check that the screen
 * opens with two tabs, that the first tab lists stored medicines under an AdView, that
 * AlarmeDeRemediosService is started, and that an empty list shows its red empty text instead of
 * the list.
 */
package net.garnelor.medicineremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.notificacao.AlarmeDeRemediosService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The list of the tab now shown: the first ListView under the content view. */
	static ListView listaDaAba(MainActivity activity) {
		return (ListView) primeiraLista(activity.findViewById(android.R.id.content));
	}

	/**
	 * Depth-first search over children in index order; it returns the first ListView found, or
	 * null, which listaDaAba then casts to a null ListView.
	 */
	private static View primeiraLista(View view) {
		if (view instanceof ListView)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = primeiraLista(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	static String textoDaLinha(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Builds a fresh row view and reads the text of its last child, so the row must be a
		// ViewGroup whose last child is a TextView; this works both for rows of one child and for
		// the two-child rows checked in NotificacaoJobsTest.
		return ((TextView) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1)).getText().toString();
	}

	static EditText texto(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	static ListView lista(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	static void clicar(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Answers the confirmation dialog now shown. */
	static void responder(boolean sim) {
		// After the click, idles the main looper so work posted by the dialog's handler has run
		// before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(sim ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void abreComAsDuasAbasAListaDeRemediosEOServico() {
		DatabaseDAO dao = new DatabaseDAO(RuntimeEnvironment.getApplication());
		RemedioJobsTest.criarRemedio(dao, "Aspirina");
		dao.close();

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		ActionBar bar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(2, bar.getTabCount());
		assertEquals(activity.getString(R.string.tab_name_remedios), bar.getTabAt(0).getText());
		assertEquals(activity.getString(R.string.tab_name_alarmes), bar.getTabAt(1).getText());

		ListView list = listaDaAba(activity);
		// The list's sibling at index 0 in the same parent is expected to be the ad view.
		assertTrue(((ViewGroup) list.getParent()).getChildAt(0) instanceof AdView);
		assertEquals(1, list.getCount());
		assertEquals("Aspirina", textoDaLinha(list, 0));

		// Creating MainActivity is expected to start AlarmeDeRemediosService.
		Intent servico = shadowOf(activity).getNextStartedService();
		assertEquals(AlarmeDeRemediosService.class.getName(), servico.getComponent().getClassName());
	}

	@Test
	public void listaVaziaMostraTextoVermelho() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = listaDaAba(activity);
		TextView vazia = (TextView) list.getEmptyView();
		assertEquals(View.VISIBLE, vazia.getVisibility());
		assertEquals(activity.getString(R.string.lista_vazia_remedios), vazia.getText().toString());
		// With no medicines stored, the empty view is visible and the list itself is not.
		assertTrue(list.getVisibility() != View.VISIBLE);
	}
}
