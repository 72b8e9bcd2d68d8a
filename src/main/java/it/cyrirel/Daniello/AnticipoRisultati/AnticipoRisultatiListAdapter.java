/*
 * Turns each AnticipoRisultati into a row showing its ID plus three lines, matrix, test summary
 * and display date, with unread entries emphasised. getView builds every row from the list passed
 * to the constructor, so reloading code replaces the whole adapter instead of changing this list.
 */
package it.cyrirel.Daniello.AnticipoRisultati;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.cyrirel.Daniello.R;

import java.util.ArrayList;

public class AnticipoRisultatiListAdapter extends ArrayAdapter<AnticipoRisultati> {
    private Context context;
    private ArrayList<AnticipoRisultati> lista;

    public AnticipoRisultatiListAdapter(Context context, ArrayList<AnticipoRisultati> lista) {
        // The layout id 0 is never used for inflation, because getView builds its own rows.
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnticipoRisultati item = lista.get(position);
        // convertView is ignored, so each call inflates a new row from the three-line layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_generico_3_linee, null);
        TextView TXTid = (TextView) view.findViewById(R.id.TXTid);
        TXTid.setText(item.getID());
        TextView TXTdescrizione = (TextView) view.findViewById(R.id.TXTdescrizione);
        TXTdescrizione.setText(item.getMatrice());
        TextView TXTsecondariga = (TextView) view.findViewById(R.id.TXTsecondariga);
        TXTsecondariga.setText(item.getSintesiProve());
        TextView TXTterzariga = (TextView) view.findViewById(R.id.TXTterzariga);
        TXTterzariga.setText(item.getDateTXT());
        // Unread rows get bold italic matrix text and the Nero color on all three lines; read rows
        // only reset the typeface, keeping the layout's own colors.
        if (item.getRead() == false) {
            TXTdescrizione.setTypeface(null, Typeface.BOLD_ITALIC);
            TXTdescrizione.setTextColor(ContextCompat.getColor(context, R.color.Nero));
            TXTsecondariga.setTextColor(ContextCompat.getColor(context, R.color.Nero));
            TXTterzariga.setTextColor(ContextCompat.getColor(context, R.color.Nero));
        } else {
            TXTdescrizione.setTypeface(null, Typeface.NORMAL);
        }
        return  view;
    }
}
