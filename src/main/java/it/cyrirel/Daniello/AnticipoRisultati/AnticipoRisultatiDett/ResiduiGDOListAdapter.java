/*
 * Turns a list of ResiduiGDO into list rows. Each getView call inflates item_residui_gdo, fills
 * three text views from the item at that position and colours the conformity text by the item's
 * Colore.
 */
package it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiDett;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.cyrirel.Daniello.R;

import java.util.ArrayList;
import java.util.Locale;

public class ResiduiGDOListAdapter  extends ArrayAdapter<ResiduiGDO> {
    private Context context;
    /**
     * This is the same list object handed to the superclass, so the row count ArrayAdapter reports
     * and the items read in getView come from one list.
     */
    private ArrayList<ResiduiGDO> lista;

    public ResiduiGDOListAdapter(Context context, ArrayList<ResiduiGDO> lista) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default one.
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        ResiduiGDO item = lista.get(position);
        // Inflate a new view for every row
        convertView = LayoutInflater.from(context).inflate(R.layout.item_residui_gdo, null);

        TextView TXTgdo = convertView.findViewById(R.id.TXTgdo);
        TXTgdo.setText(item.getGDO());

        TextView TXTconforme = convertView.findViewById(R.id.TXTcomforme);
        TXTconforme.setText(item.getConf_Gdo());

        TextView TXTsecondariga = convertView.findViewById(R.id.TXTsecondariga);
        // The Java literal "\\" yields one backslash, so Res_Tot "0.12" and Somma_Amm "0.5" give
        // "Residuo Totale: 0.12 \ Somma Amm: 0.5". The values go through HTML parsing, so any
        // markup inside them is interpreted rather than shown.
        String SourceString = "Residuo Totale: " + item.getRes_Tot() + " \\ Somma Amm: " + item.getSomma_Amm();
        TXTsecondariga.setText(Html.fromHtml(SourceString));

        // Matching ignores surrounding spaces and case, so " green " counts as GREEN. No branch
        // resets the color, because every row is freshly inflated with the layout's default.
        if (item.getColore().trim().toUpperCase(Locale.ROOT).equals("RED")) {
            TXTconforme.setTextColor(ContextCompat.getColor(context, R.color.RossoFacom));
        } else if (item.getColore().trim().toUpperCase(Locale.ROOT).equals("GREEN")) {
            TXTconforme.setTextColor(ContextCompat.getColor(context, R.color.VerdeScuro));
        } else if (item.getColore().trim().toUpperCase(Locale.ROOT).equals("ORANGE")) {
            TXTconforme.setTextColor(ContextCompat.getColor(context, R.color.Arancione));
        }

        return convertView;
    }
}
