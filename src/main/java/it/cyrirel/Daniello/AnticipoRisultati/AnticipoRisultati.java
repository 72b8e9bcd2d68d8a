/*
 * Holds one entry of the early-results list as plain fields with getters and setters. Each String
 * field starts as an empty string and Read starts false, and every setter ignores null, so no
 * getter ever returns null. The list screen fills one instance per query row, the list adapter
 * reads it to draw a row, and a tap on the row copies its ID, IDupdate and IDcampione into shared
 * preferences.
 */
package it.cyrirel.Daniello.AnticipoRisultati;

public class AnticipoRisultati {
    //---------------------------------------------------------------------------------------------
    //Variabili
    //---------------------------------------------------------------------------------------------
    private String ID = "";
    /**
     * Data holds the column the query sorts by, while DateTXT holds the DataTXT column that the
     * adapter shows as the third line.
     */
    private String Data = "";
    private String DateTXT = "";
    private String SintesiProve = "";
    private String Matrice = "";
    private String IDupdate = "";
    /**
     * Boxed but never null: it starts false and setRead skips null, so unboxing it in the
     * adapter's comparison cannot throw.
     */
    private Boolean Read = false;
    private String IDcampione = "";
    //---------------------------------------------------------------------------------------------
    public String getID() {
        return ID;
    }
    public void setID(String ID) {
         // A SQL NULL column arrives here as null from getString, and the check keeps the previous
         // value (initially empty) instead; the other setters follow the same rule.
         if(ID!=null){
            this.ID = ID;
        }
    }
    //---------------------------------------------------------------------------------------------
    public String getData() {
        return Data;
    }
    public void setData(String Data) {
        if(Data!=null){
            this.Data = Data;
        }
    }

    public String getDateTXT() {
        return DateTXT;
    }
    public void setDateTXT(String DateTXT) {
        if(DateTXT!=null){
            this.DateTXT = DateTXT;
        }
    }
    //---------------------------------------------------------------------------------------------
    public String getSintesiProve() {
        return SintesiProve;
    }
    public void setSintesiProve(String SintesiProve) {
        if(SintesiProve!=null){
            this.SintesiProve = SintesiProve;
        }
    }
    //---------------------------------------------------------------------------------------------
    public String getMatrice() {
        return Matrice;
    }
    public void setMatrice(String Matrice) {
        if(Matrice!=null){
            this.Matrice = Matrice;
        }
    }
    //---------------------------------------------------------------------------------------------
    public String getIDupdate() {
        return IDupdate;
    }
    public void setIDupdate(String IDupdate) {
        if(IDupdate!=null){
            this.IDupdate = IDupdate;
        }
    }
    //---------------------------------------------------------------------------------------------
    public String getIDcampione() {
        return IDcampione;
    }
    public void setIDcampione(String IDcampione) {
        if(IDcampione!=null){
            this.IDcampione = IDcampione;
        }
    }
    //---------------------------------------------------------------------------------------------
    public Boolean getRead() {
        return Read;
    }
    public void setRead(Boolean Read) {
        if(Read!=null) {
            this.Read = Read;
        }
    }
    //---------------------------------------------------------------------------------------------


}
