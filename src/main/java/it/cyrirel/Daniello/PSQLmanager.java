/*
 * Holds PostgreSQL connection settings given through setters, opens a JDBC connection on a
 * separate thread and runs queries over it. connect starts a thread whose run loads the driver,
 * builds the URL from host, port and database, opens conn and records the outcome in isLogged.
 * connect then joins that thread, so the caller goes on only after the attempt has ended.
 * executeSql and isLogged wrap each use in connect and disconnect, so the setters must be called
 * before either of them.
 */
package it.cyrirel.Daniello;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class PSQLmanager implements Runnable {
    private Connection conn;

    private String host = "",db = "";
    private int port = 0;
    private String user = "",pass = "";
    private String url = "jdbc:postgresql://%s:%d/%s";
    private boolean isLogged = false;

    public PSQLmanager(){
        isLogged=false;
    }

    public boolean getLogged(){return isLogged;}
    public void setUsername(String username){this.user=username;}
    public void setPassword(String password){this.pass=password;}
    public void setServer(String server){this.host=server;}
    public void setPort(Integer myport){this.port=myport;}
    public void setDatabase(String database){this.db=database;}

    public String getUsername(){return this.user;}
    public String getPassword(){return this.pass;}
    public String getServer(){return this.host;}
    public String getPort(){return String.valueOf(this.port);}
    public String getDatabase(){return this.db;}
    public String getURL(){return this.url;}

    @Override
    public void run() {
        try {
            // Loading the class registers the PostgreSQL driver with DriverManager; a missing
            // driver, like a refused login, lands in the catch and leaves isLogged false.
            Class.forName("org.postgresql.Driver");
            url = String.format("jdbc:postgresql://%s:%d/%s", host, port, db);
            conn = DriverManager.getConnection(url, user, pass);
            isLogged=true;
        } catch (Exception e) {
            isLogged=false;
            Log.e("ER_PSQL", "Errore Caricamento Driver ODBC =>     " + e.getMessage());
        }
    }

    public void connect() {
        Thread tr = new Thread(this);
        tr.start();
        try {
            // join blocks the caller until run has finished, so conn and isLogged are already set
            // when connect returns.
            tr.join();
        } catch (Exception e) {
            Log.d("ER_PSQL" ,"Errore Connessione AL DB =>        " + e.getMessage());
        }
    }

    public void disconnect() {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
            } finally {
                // conn is cleared even when close throws, so later disconnect calls skip the null
                // check body.
                conn = null;
            }
        }
    }

    /**
     * Each call opens its own connection and closes it afterwards. Returns null when the query
     * throws. Calls from several threads take turns, as they share conn.
     */
    public synchronized ResultSet executeSql(String sql) {
        connect();
        ResultSet result = null;
        try {
            // If connect failed, conn is still null here and is passed as such to ExecuteQuery.
            result = new ExecuteQuery(conn,sql).execute().get();
        } catch (Exception e) {
            Log.d("ER_PSQL", "Errore Query =>     " + e.getMessage());
        }
        disconnect();
        return result;
    }

    public synchronized boolean isLogged(){
        connect();
        // run sets isLogged on both success and failure, so this value reflects only the connect
        // attempt just made.
        Boolean result = getLogged();
        disconnect();
        return result;
    }

}
