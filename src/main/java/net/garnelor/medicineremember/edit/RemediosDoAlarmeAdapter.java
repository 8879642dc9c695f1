/*
 * Feeds a multiple-choice ListView with every medicine loaded from the database, one tickable row
 * per medicine showing its name, and answers whether a medicine belongs to the current alarm. The
 * list is loaded in the constructor and again by requery, each time through a DAO closed right
 * after the query. setAlarme only changes the alarm used for membership checks and redraws. Item
 * ids are the medicines' database ids, which the alarm screen uses to turn ticked positions into
 * links.
 */
package net.garnelor.medicineremember.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import net.garnelor.medicineremember.database.Alarme;
import net.garnelor.medicineremember.database.DatabaseDAO;
import net.garnelor.medicineremember.database.Remedio;

public class RemediosDoAlarmeAdapter extends BaseAdapter {

    private Context context;
    
    private List<Remedio> remedios;
    
    private Alarme alarme;
    
    public RemediosDoAlarmeAdapter(Context context, Alarme alarme) {
        this.context = context;
        this.alarme = alarme;
        queryRemedios();
    }
    
    /**
     * Replaces the whole list rather than merging it, so positions can shift after a requery.
     */
    private void queryRemedios() {
        DatabaseDAO dao = new DatabaseDAO(context);
        remedios = dao.queryRemedios();
        dao.close();
    }
    
    public void requery() {
        queryRemedios();
        notifyDataSetChanged();
    }
    
    public void setAlarme(Alarme alarme) {
        this.alarme = alarme;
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

    /**
     * Database ids are stable, so the list keeps the ticks on the same medicines, not the same
     * positions, when requery puts a new row in between.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return remedios.get(position).getId();
    }

    @Override
    public CheckedTextView getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CheckedTextView view = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
        view.setText(getItem(position).getNome());
        return view;
    }
    
    /**
     * Compares by id against the alarm's own medicine list, so a different Remedio object for the
     * same row still matches; alarme must not be null here.
     */
    public boolean hasRemedioNoAlarme(Remedio remedio) {
        return remedio.containsRemedioWithThisId(alarme.getRemedios());
    }

}
