/*
 * Holds one row of the sample detail query, with one String field per column and a getter and
 * setter for each. getLista in the activity fills every field from the result set, and CaricaLista
 * reads the header values from the first object in the list. The constructor starts every field as
 * an empty string, but the setters store whatever they are given, so a field copied from an SQL
 * NULL column holds null, while LOQ and UM are already turned into empty strings by the query.
 */
package it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiDett;

public class Residui {

    // Dichiarazione Variabili
    private String DataInCampione;
    /**
     * Holds the DataTXT column, which is already formatted text, while DataInCampione keeps the
     * raw Data_Ingr_Camp value as text.
     */
    private String DataInCampioneTXT;
    private String Acc_Num;
    private String Committente;
    private String RDP;
    private String LastUpdate;
    private String Matrice;
    private String Produttore;
    private String AnalisiRichiesta;
    private String Lotto;
    private String Gruppo;
    private String Serra;
    private String Tunnel;
    private String GGN;
    private String Origine;
    private String Raccolto;
    private String CodAzBio;
    private String GDO;
    private String Foglio;
    private String Particella;
    private String LuogoPrelievo;
    private String AziendaCampionatrice;
    /**
     * Kept as text and shown directly in TXTNResidui, so it is never parsed as a number.
     */
    private String NumeroResidui;
    private String PrincipioAttivo;
    private String Esito;
    private String LimNorm;
    /**
     * Copied from Princ_Conforme; the activity's Show flag is computed from the result set column
     * itself, not from this field.
     */
    private String PrincConf;
    private String ResiduoPerc;
    private String IDdett;
    private String Colore;
    /**
     * Holds the value already rounded to two decimals by the query, or "" when it is missing.
     */
    private String LOQ;
    private String UM;

    /**
     * Every field starts as "" so that a row built without a query returns empty text instead of
     * null.
     */
    public Residui(){

        Acc_Num = "";
        DataInCampione = "";
        DataInCampioneTXT = "";
        Committente = "";
        RDP = "";
        LastUpdate = "";
        Matrice = "";
        Produttore = "";
        AnalisiRichiesta = "";
        Lotto = "";
        Gruppo = "";
        Serra = "";
        Tunnel = "";
        GGN = "";
        Origine = "";
        Raccolto = "";
        CodAzBio = "";
        GDO = "";
        Foglio = "";
        Particella = "";
        LuogoPrelievo = "";
        AziendaCampionatrice = "";
        NumeroResidui = "";
        PrincipioAttivo = "";
        Esito = "";
        LimNorm = "";
        PrincConf = "";
        ResiduoPerc = "";
        IDdett = "";
        Colore = "";
        LOQ = "";
        UM = "";

    }

    // Getter e Setter Campi -----------------------------------------------
    public String getAcc_Num(){ return Acc_Num;}
    /**
     * The setters perform no checks, so a null or an empty value replaces the constructor's
     * default as it is.
     */
    public void setAcc_Num(String value){ Acc_Num=value;}

    public String getDataInCampione(){ return DataInCampione;}
    public void setDataInCampione(String value){ DataInCampione =value;}

    public String getDataInCampioneTXT(){ return DataInCampioneTXT;}
    /**
     * This is the value shown in the date label of the activity header.
     */
    public void setDataInCampioneTXT(String value){ DataInCampioneTXT =value;}

    public String getCommittente(){ return Committente;}
    public void setCommittente(String value){ Committente =value;}

    public String getMatrice(){ return Matrice;}
    public void setMatrice(String value){ Matrice =value;}

    public String getProduttore(){ return Produttore;}
    public void setProduttore(String value){ Produttore =value;}

    public String getAnalisiRichiesta(){ return AnalisiRichiesta;}
    public void setAnalisiRichiesta(String value){ AnalisiRichiesta =value;}

    public String getLotto(){ return Lotto;}
    public void setLotto(String value){ Lotto =value;}

    public String getGruppo(){ return Gruppo;}
    public void setGruppo(String value){ Gruppo =value;}

    public String getSerra(){ return Serra;}
    public void setSerra(String value){ Serra =value;}

    public String getTunnel(){ return Tunnel;}
    public void setTunnel(String value){ Tunnel =value;}

    public String getGGN(){ return GGN;}
    public void setGGN(String value){ GGN =value;}

    public String getOrigine(){ return Origine;}
    public void setOrigine(String value){ Origine =value;}

    public String getRaccolto(){ return Raccolto;}
    public void setRaccolto(String value){ Raccolto =value;}

    public String getCodAzBio(){ return CodAzBio;}
    public void setCodAzBio(String value){ CodAzBio =value;}

    public String getGDO(){ return GDO;}
    public void setGDO(String value){ GDO =value;}

    public String getFoglio(){ return Foglio;}
    public void setFoglio(String value){ Foglio =value;}

    public String getParticella(){ return Particella;}
    public void setParticella(String value){ Particella =value;}

    public String getLuogoPrelievo(){ return LuogoPrelievo;}
    public void setLuogoPrelievo(String value){ LuogoPrelievo =value;}

    public String getAziendaCampionatrice(){ return AziendaCampionatrice;}
    public void setAziendaCampionatrice(String value){ AziendaCampionatrice =value;}

    public String getNumeroResidui(){ return NumeroResidui;}
    /**
     * The value is stored exactly as received from the query's Num_Residui column.
     */
    public void setNumeroResidui(String value){ NumeroResidui =value;}

    public String getPrincipioAttivo(){ return PrincipioAttivo;}
    public void setPrincipioAttivo(String value){ PrincipioAttivo =value;}

    public String getEsito(){ return Esito;}
    public void setEsito(String value){ Esito =value;}

    public String getLimNorm(){ return LimNorm;}
    public void setLimNorm(String value){ LimNorm =value;}

    public String getPrincConf(){ return PrincConf;}
    public void setPrincConf(String value){ PrincConf =value;}

    public String getResiduoPerc(){ return ResiduoPerc;}
    public void setResiduoPerc(String value){ ResiduoPerc =value;}

    public String getIDdett(){ return IDdett;}
    public void setIDdett(String value){ IDdett =value;}

    public String getColore(){ return Colore;}
    public void setColore(String value){ Colore =value;}

    public String getRDP(){ return RDP;}
    public void setRDP(String value){ RDP =value;}

    public String getLastUpdate(){ return LastUpdate;}
    public void setLastUpdate(String value){ LastUpdate =value;}

    public String getLOQ(){ return LOQ;}
    public void setLOQ(String value){ LOQ =value;}

    public String getUM(){ return UM;}
    /**
     * Like LOQ, UM receives "" instead of null from the query.
     */
    public void setUM(String value){ UM =value;}

}
