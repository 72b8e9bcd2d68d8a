/*
 * Turns a list of Residui into list rows. For each position getView inflates item_residui and
 * writes the active ingredient, the unit with the bolded result, a limit and percentage line, and
 * the conformity text, which it then colours from Colore.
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

public class ResiduiListAdapter extends ArrayAdapter<Residui> {
    private Context context;
    /**
     * This is the same object as the list given to super, so ArrayAdapter's count matches the
     * indexes read in getView.
     */
    private ArrayList<Residui> lista;

    public ResiduiListAdapter(Context context, ArrayList<Residui> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Residui item = lista.get(position);
        // Inflate a new view for every row
        convertView = LayoutInflater.from(context).inflate(R.layout.item_residui, null);

        TextView TXTprincipio = convertView.findViewById(R.id.TXTprincipio);
        TXTprincipio.setText(item.getPrincipioAttivo());

        TextView TXTesito = convertView.findViewById(R.id.TXTesito);
        // With UM "mg/kg" and Esito "0.05" the text becomes "mg/kg 0.05" with the number in bold.
        // HTML tag names ignore case, so the mixed <B> and </b> still pair up.
        TXTesito.setText(Html.fromHtml(item.getUM() + " <B>" + item.getEsito() + "</b>"));

        TextView TXTsecondariga = convertView.findViewById(R.id.TXTsecondariga);
        // The "\\" literal prints a single backslash between the legal limit and the residue
        // percentage, and both values are parsed as HTML.
        String SourceString = "LimiteNormativo: " + item.getLimNorm() + " \\ Residuo%: " + item.getResiduoPerc();
        TXTsecondariga.setText(Html.fromHtml(SourceString));

        TextView TXTconforme = convertView.findViewById(R.id.TXTcomforme);
        TXTconforme.setText(item.getPrincConf());

        // The comparison is trimmed and upper-cased against RED, GREEN and ORANGE, and getColore()
        // must not be null. Any other value leaves the layout's default color, which needs no
        // reset since each call inflates a new row.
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
