/*
 * Feeds a multiple-choice ListView with every alarm loaded from the database, one tickable row per
 * alarm showing its name, and answers whether a given alarm belongs to the current medicine. The
 * alarm list is loaded in the constructor and again by requery, each time through a short-lived
 * DAO that is closed right after the query. setRemedio only swaps the medicine used for membership
 * checks and redraws. Item ids are the alarms' database ids, which the editing screen uses to turn
 * ticked positions into links.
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

public class AlarmesDoRemedioAdapter extends BaseAdapter {

    private Context context;
    
    private List<Alarme> alarmes;
    
    private Remedio remedio;
    
    public AlarmesDoRemedioAdapter(Context context, Remedio remedio) {
        this.context = context;
        this.remedio = remedio;
        queryAlarmes();
    }
    
    /**
     * Replaces the whole list rather than merging it, so positions can shift after a requery.
     */
    private void queryAlarmes() {
        DatabaseDAO dao = new DatabaseDAO(context);
        alarmes = dao.queryAlarmes();
        dao.close();
    }
    
    public void requery() {
        queryAlarmes();
        notifyDataSetChanged();
    }
    
    public void setRemedio(Remedio remedio) {
        this.remedio = remedio;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return alarmes.size();
    }

    @Override
    public Alarme getItem(int position) {
        return alarmes.get(position);
    }

    /**
     * Database ids are stable, so the list keeps the ticks on the same alarms, not the same
     * positions, when requery puts a new row in between.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return alarmes.get(position).getId();
    }

    @Override
    public CheckedTextView getView(int position, View convertView, ViewGroup parent) {
        Alarme alarme = getItem(position);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CheckedTextView view = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
        view.setText(alarme.getNome());
        
        return view;
    }
    
    /**
     * Matches by id against the medicine's own alarm list, so a different Alarme object for the
     * same row still counts; remedio must not be null here.
     */
    public boolean hasAlarmeNoRemedio(Alarme alarme) {
        return alarme.containsAlarmeWithThisId(remedio.getAlarmes());
    }

}
