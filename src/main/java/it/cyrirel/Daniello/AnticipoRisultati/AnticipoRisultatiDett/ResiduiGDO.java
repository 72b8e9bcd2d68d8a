/*
 * Holds one row of residue data as thirteen string fields, each starting as an empty string and
 * exposed through a plain getter and setter with no checks or conversion. ResiduiGDOListAdapter
 * reads only GDO, Conf_Gdo, Res_Tot, Somma_Amm and Colore when it draws a row, and the other
 * fields pass through untouched.
 */
package it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiDett;

public class ResiduiGDO {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until its
     * setter runs. The setters store whatever they receive, null included.
     */
    private String Acc_Num = "";
    private String DataInCampione = "";
    private String DataInCampioneTXT = "";
    private String Committente = "";
    private String Matrice = "";
    private String GDO = "";
    private String Riduz_LMR = "";
    private String Somma_Amm = "";
    private String Max_Res = "";
    private String Res_Tot = "";
    private String Conf_Norm = "";
    private String Conf_Gdo = "";
    /**
     * ResiduiGDOListAdapter trims and upper-cases this value and compares it with RED, GREEN and
     * ORANGE. Any other value keeps the layout's default text color.
     */
    private String Colore = "";

    public String getAcc_Num() {
        return Acc_Num;
    }

    public void setAcc_Num(String acc_Num) {
        Acc_Num = acc_Num;
    }

    public String getDataInCampione() {
        return DataInCampione;
    }

    public void setDataInCampione(String dataInCampione) {
        DataInCampione = dataInCampione;
    }

    public String getDataInCampioneTXT() {
        return DataInCampioneTXT;
    }

    public void setDataInCampioneTXT(String dataInCampioneTXT) {
        DataInCampioneTXT = dataInCampioneTXT;
    }

    public String getCommittente() {
        return Committente;
    }

    public void setCommittente(String committente) {
        Committente = committente;
    }

    public String getMatrice() {
        return Matrice;
    }

    public void setMatrice(String matrice) {
        Matrice = matrice;
    }

    public String getGDO() {
        return GDO;
    }

    public void setGDO(String GDO) {
        this.GDO = GDO;
    }

    public String getRiduz_LMR() {
        return Riduz_LMR;
    }

    public void setRiduz_LMR(String riduz_LMR) {
        Riduz_LMR = riduz_LMR;
    }

    public String getSomma_Amm() {
        return Somma_Amm;
    }

    public void setSomma_Amm(String somma_Amm) {
        Somma_Amm = somma_Amm;
    }

    public String getMax_Res() {
        return Max_Res;
    }

    public void setMax_Res(String max_Res) {
        Max_Res = max_Res;
    }

    public String getRes_Tot() {
        return Res_Tot;
    }

    public void setRes_Tot(String res_Tot) {
        Res_Tot = res_Tot;
    }

    public String getConf_Norm() {
        return Conf_Norm;
    }

    public void setConf_Norm(String conf_Norm) {
        Conf_Norm = conf_Norm;
    }

    public String getConf_Gdo() {
        return Conf_Gdo;
    }

    public void setConf_Gdo(String conf_Gdo) {
        Conf_Gdo = conf_Gdo;
    }

    public String getColore() {
        return Colore;
    }

    /**
     * Must not receive null, because the adapter calls trim() on this value for every row it
     * draws.
     */
    public void setColore(String colore) {
        Colore = colore;
    }
}
