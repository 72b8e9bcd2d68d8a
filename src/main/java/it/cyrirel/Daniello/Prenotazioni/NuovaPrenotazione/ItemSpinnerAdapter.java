/*
 * getView hands every call to getDropDownView, so the closed spinner and the open list draw the
 * same platform simple_spinner_dropdown_item row. Each call inflates a new row, leaving
 * convertView unused.
 */
package it.cyrirel.Daniello.Prenotazioni.NuovaPrenotazione;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each ItemSpinner shows its Descrizione, both in the closed spinner and in the drop-down list.
 */
public class ItemSpinnerAdapter extends ArrayAdapter<ItemSpinner> {
    private Context context;
    private ArrayList<ItemSpinner> lista;

    public ItemSpinnerAdapter(Context context, ArrayList<ItemSpinner> lista) {
        // Resource 0 is passed because rows are always inflated in getDropDownView and never from
        // ArrayAdapter's own layout.
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call. position must be within lista, or get throws.
        convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        TextView TXTdescrizione = convertView.findViewById(android.R.id.text1);
        TXTdescrizione.setText(lista.get(position).getDescrizione());
        return convertView;
    }
}
