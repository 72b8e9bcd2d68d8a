/*
 * Pairs a string ID with a string description. The no-argument constructor sets both to empty
 * strings, while the two-argument one stores its arguments through the setters, nulls included.
 */
package it.cyrirel.Daniello.Obect_List;

public class CustomList {
    private String ID;
    private String Descrizione;

    public CustomList() {
        this.ID = "";
        this.Descrizione = "";
    }

    public CustomList(String ID, String Descrizione) {
        this.setID(ID);
        this.setDescrizione(Descrizione);
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.Descrizione = descrizione;
    }
}
