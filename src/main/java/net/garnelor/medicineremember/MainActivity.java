/*
 * Runs the app's main screen, which has two action-bar tabs for medicines and alarms. Each tab
 * holds a list, an empty-state message and a banner ad. Tapping a row opens the matching edit
 * screen with the row's database id, and a long press asks for confirmation, deletes the row and
 * reloads only that list. Both lists are reloaded whenever the activity restarts, which covers
 * returning from the create, edit and preference screens. Creating the activity also starts the
 * alarm service.
 */
package net.garnelor.medicineremember;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.notificacao.AlarmeDeRemediosService;

public class MainActivity extends ActionBarActivity {

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	private ListView remediosList;
	private AlarmesAdapter alarmesAdapter;
	private RemediosAdapter remediosAdapter;
	private ListView alarmesList;
	private ActionBar bar;
	
	/**
	 * The id here is the adapter's getItemId value, that is, the alarm's database id, which the
	 * edit screen reads back under the same key.
	 */
	private AdapterView.OnItemClickListener alarmesListListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(MainActivity.this, AlterarAlarmeActivity.class);
			i.putExtra(AlterarAlarmeActivity.INTENT_EXTRA_ALARME_ID, id);
			startActivity(i);
		}
	};
	
	private AdapterView.OnItemClickListener remediosListListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(MainActivity.this, AlterarRemedioActivity.class);
			i.putExtra(AlterarRemedioActivity.INTENT_EXTRA_REMEDIO_ID, id);
			startActivity(i);
		}
	};
	
	private AdapterView.OnItemLongClickListener alarmesDeleteListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Copied into a final local so the dialog's inner listener can capture it.
			final long alarmeId = id;

			AlertDialog.Builder dial = new AlertDialog.Builder(MainActivity.this);
			dial.setMessage(R.string.confirmar_excluir_alarme);
			dial.setNegativeButton(android.R.string.no, null);
			dial.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatabaseDAO dao = new DatabaseDAO(MainActivity.this);
					// The list is reloaded and the toast shown only when the DAO reports success;
					// otherwise the dialog closes with no visible change.
					if (dao.excluirAlarme(alarmeId)) {
						Toast.makeText(MainActivity.this, R.string.alarme_excluido, Toast.LENGTH_SHORT).show();
						alarmesAdapter.requery();
					}
					dao.close();
				}
			}).show();
			
			return true;
		}
	};
	
	/**
	 * Same flow as alarm deletion, but for medicines; only the medicine adapter is reloaded.
	 */
	private AdapterView.OnItemLongClickListener remediosDeleteListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final long remedioId = id;

			AlertDialog.Builder dial = new AlertDialog.Builder(MainActivity.this);
			dial.setMessage(R.string.confirmar_excluir_remedio);
			dial.setNegativeButton(android.R.string.no, null);
			dial.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatabaseDAO dao = new DatabaseDAO(MainActivity.this);
					if (dao.excluirRemedio(remedioId)) {
						Toast.makeText(MainActivity.this, R.string.remedio_excluido, Toast.LENGTH_SHORT).show();
						remediosAdapter.requery();
					}
					dao.close();
				}
			}).show();
			
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar must be fetched first, because addTab uses it to create and add each tab.
		bar = getSupportActionBar();
		
		// Tab Medicamentos
		addTab(R.string.tab_name_remedios, remediosList = new ListView(this), R.string.lista_vazia_remedios);
		// Tab Alarmes
		addTab(R.string.tab_name_alarmes, alarmesList = new ListView(this), R.string.lista_vazia_alarmes);
		
		// Tab navigation is switched on only after both tabs exist.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// A fixed left-to-right two-colour gradient behind the action bar.
		bar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF77EEFF, 0xFF88FF88}));
		
        // Each adapter queries the database while it is being built, so the lists are filled
        // before the first tab is drawn.
        remediosList.setAdapter(remediosAdapter = new RemediosAdapter(this));
		alarmesList.setAdapter(alarmesAdapter = new AlarmesAdapter(this));
		remediosList.setOnItemClickListener(remediosListListener);
		remediosList.setOnItemLongClickListener(remediosDeleteListener);
		alarmesList.setOnItemClickListener(alarmesListListener);
		alarmesList.setOnItemLongClickListener(alarmesDeleteListener);
		
		startService(new Intent(MainActivity.this, AlarmeDeRemediosService.class));
	}

	/**
	 * Builds one tab's page: a vertical layout with the ad on top, then the list, then a red
	 * message that the list shows in place of itself when its adapter has no rows. The page goes
	 * to a TabListener, which uses the tab title as its fragment tag.
	 */
	private void addTab(int titleRes, ListView list, int stringEmptyRes) {
		final LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		
		final TextView tvListaVazia = new TextView(this);
		tvListaVazia.setText(stringEmptyRes);
		tvListaVazia.setTextSize(16.0f);
		tvListaVazia.setTextColor(Color.RED);
		
		view.addView(list);
		view.addView(tvListaVazia);
		// Inserted at index 0 after the other views, so the ad ends up above the list.
		view.addView(createAd(), 0);
		
		list.setEmptyView(tvListaVazia);
		
		final ActionBar.Tab tab = bar.newTab()
				.setText(titleRes)
				.setTabListener(new TabListener(this, getResources().getString(titleRes), view));
		bar.addTab(tab);
	}
	
	private AdView createAd() {
		return createAd(this);
	}

	/**
	 * Static so other activities can create the same banner. In debug builds the emulator is
	 * registered as a test device before the ad request is sent.
	 */
	public final static AdView createAd(Activity activity) {
		final AdView ad = new AdView(activity, AdSize.SMART_BANNER, AD_UNIT_ID);
		
		final AdRequest req = new AdRequest();
		if (BuildConfig.DEBUG)
			req.addTestDevice(AdRequest.TEST_EMULATOR);
		ad.loadAd(req);
		return ad;
	}

	private void updateListas() {
		remediosAdapter.requery();
		alarmesAdapter.requery();
	}
	
	/**
	 * Reloading in onRestart, rather than onCreate, refreshes both lists every time the user comes
	 * back from another screen that may have changed the data.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		updateListas();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		// Unknown item ids return false so the framework can handle them.
		switch(item.getItemId()) {
		case R.id.criar_remedio: {
			startActivity(new Intent(this, CriarRemedioActivity.class));
			break;
		}
		case R.id.criar_alarme: {
			startActivity(new Intent(this, CriarAlarmeActivity.class));
			break;
		}
		case R.id.preferencias: {
			startActivity(new Intent(this, PreferenciasActivity.class));
			break;
		}
		case R.id.ajuda: {
			new AlertDialog.Builder(this)
				.setNeutralButton(android.R.string.ok, null)
				.setMessage(R.string.text_ajuda)
				.show();
			break;
		}
		default:
			handled = false;
		}
		
		return handled;
	}
	
	/**
	 * Fragment that shows a view built elsewhere. setView must be called before the fragment is
	 * displayed, since onCreateView returns the stored view unchanged.
	 */
	public static class ViewFragment extends Fragment {
		private View view;
		
		public void setView(View view) {
			this.view = view;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return view;
		}
	}

	/**
	 * Creates each tab's fragment on first selection. After that it only detaches the fragment
	 * when the tab is unselected and attaches it again when the tab is selected.
	 */
	private static class TabListener implements android.support.v7.app.ActionBar.TabListener {
		private ViewFragment fragment;
		private Activity activity;
		private String tag;
		private View view;
		
		private TabListener(Activity activity, String tag, View view) {
			this.activity = activity;
			this.tag = tag;
			this.view = view;
		}
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment == null) {
				// Initialize and add the fragment to the activity
				fragment = (ViewFragment) Fragment.instantiate(activity, ViewFragment.class.getName());
				fragment.setView(view);
				ft.add(android.R.id.content, fragment, tag);
			} else {
				// Bring the existing fragment back
				ft.attach(fragment);
			}
		}
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment != null) {
				ft.detach(fragment);
				
				// The page view is taken out of its parent on unselect, because a view can have
				// only one parent and it is returned again from onCreateView when the fragment is
				// re-attached.
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		}
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
