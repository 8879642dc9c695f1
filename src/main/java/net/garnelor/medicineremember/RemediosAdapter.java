/*
 * Feeds a list view with the medicines stored in the database. The constructor loads them through
 * a DAO that is opened and closed for each query, and requery reloads the list and tells
 * observers, so the view redraws. Each row is a horizontal layout with a pill icon followed by the
 * medicine name.
 */
package net.garnelor.medicineremember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.database.Remedio;

public class RemediosAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The count, items and ids all index this list, so it stays stale until requery runs.
	 */
	private List<Remedio> remedios;

	public RemediosAdapter(Context context) {
		super();
		this.context = context;
		queryRemedios();
	}
	
	private void queryRemedios() {
		DatabaseDAO dao = new DatabaseDAO(context);
		remedios = dao.queryRemedios();
		// Closing right after reading means no database connection is held between queries.
		dao.close();
	}
	
	public void requery() {
		queryRemedios();
		// Notifying after the list is replaced makes the list view re-read the count and rebuild
		// its rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return remedios.size();
	}

	@Override
	public Remedio getItem(int position) {
		return remedios.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the database id, so item listeners receive the medicine's id, not its
		// position.
		return remedios.get(position).getId();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new row.
		LinearLayout view = new LinearLayout(context);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.HORIZONTAL);
		
			TextView textView = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_1, null);
			textView.setText(getItem(position).getNome());
			
			ImageView icone = new ImageView(context);
			icone.setImageDrawable(context.getResources().getDrawable(R.drawable.pills));
			icone.setPadding(5, 15, 5, 0);
			
			view.addView(icone);
			view.addView(textView);
		return view;
	}

}
