/*
 * Holds a string ID and a string description. The no-argument constructor starts both as empty
 * strings, while the two-argument one sends its values through the setters, which store them
 * unchanged, null included.
 */
package it.cyrirel.Daniello.Object_Spinner;

public class CustomSpinner {
    private String ID;
    private String Descrizione;

    public CustomSpinner() {
        this.ID = "";
        this.Descrizione = "";
    }

    public CustomSpinner(String ID, String Descrizione) {
        this.setID(ID);
        this.setDescrizione(Descrizione);

    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        this.ID = iD;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.Descrizione = descrizione;
    }
}
