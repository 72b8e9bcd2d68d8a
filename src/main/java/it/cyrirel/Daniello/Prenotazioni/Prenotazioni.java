/*
 * Carries one booking row as six strings. PrenotazioniActivity.getLista fills it from the query's
 * columns, and PrenotazioniListAdapter shows its ID, description and date.
 */
package it.cyrirel.Daniello.Prenotazioni;

public class Prenotazioni {

    private String ID;
    private String IDcliente;
    private String ClienteRDP;
    private String Data;
    private String Descrizione;
    private String Quantita;

    /**
     * All fields start empty, so a booking with unfilled fields shows blank text rather than null.
     */
    public Prenotazioni () {

        this.ID = "";
        this.IDcliente = "";
        this.ClienteRDP = "";
        this.Data = "";
        this.Descrizione = "";
        this.Quantita = "";

    }
    public String getID () {
        return  ID;
    }

    public void setID (String ID) {
        this.ID = ID;
    }

    public String getIDcliente () {
        return  IDcliente;
    }

    public void setIDcliente (String IDcliente) {
        this.IDcliente = IDcliente;
    }

    public String getClienteRDP () {
        return  ClienteRDP;
    }

    public void setClienteRDP (String ClienteRDP) {
        this.ClienteRDP = ClienteRDP;
    }

    /**
     * Holds the insert time already formatted by the query as day/month/year and 24-hour
     * hour:minute text, not as a date object.
     */
    public String getData () {
        return  Data;
    }

    public void setData (String Data) {
        this.Data = Data;
    }

    public String getDescrizione () {
        return  Descrizione;
    }

    public void setDescrizione (String Descrizione) {
        this.Descrizione = Descrizione;
    }

    public String getQuantita () {
        return  Quantita;
    }

    public void setQuantita (String Quantita) {
        this.Quantita = Quantita;
    }
}
