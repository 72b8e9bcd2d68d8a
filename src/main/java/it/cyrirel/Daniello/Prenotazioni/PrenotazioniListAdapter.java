/*
 * Renders each Prenotazioni as an item_generico row showing its ID, its description and its
 * formatted insert time. A fresh view is inflated on every getView call.
 */
package it.cyrirel.Daniello.Prenotazioni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.cyrirel.Daniello.R;

import java.util.ArrayList;

public class PrenotazioniListAdapter extends ArrayAdapter<Prenotazioni> {
    private Context context;
    /**
     * This is the same list passed to super, so the indexes used in getView stay within
     * ArrayAdapter's count.
     */
    private ArrayList<Prenotazioni> lista;

    public PrenotazioniListAdapter(Context context, ArrayList<Prenotazioni> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Prenotazioni item = lista.get(position);
        // Inflate a new view for every row
        convertView = LayoutInflater.from(context).inflate(R.layout.item_generico, null);

        TextView TXTid = convertView.findViewById(R.id.TXTid);
        TXTid.setText(item.getID());

        TextView TXTdescrizione = convertView.findViewById(R.id.TXTdescrizione);
        TXTdescrizione.setText(item.getDescrizione());

        TextView TXTsecondariga = convertView.findViewById(R.id.TXTsecondariga);
        // getData() already holds text formatted by the query, so it is shown as is, with no date
        // parsing.
        TXTsecondariga.setText(item.getData());

        return convertView;
    }
}
