/*
 * Plain holder for one spinner choice, pairing the row ID that code reads back on selection with
 * the text shown for it.
 */
package it.cyrirel.Daniello.Prenotazioni.NuovaPrenotazione;

public class ItemSpinner {
    private String ID="";
    private String Descrizione="";

    public String getID() {
        return ID;
    }

    public void setID(String value) {
        this.ID = value;
    }

    public String getDescrizione()
    {
        return Descrizione;
    }
    public void setDescrizione(String value) {
        this.Descrizione = value;
    }
}
