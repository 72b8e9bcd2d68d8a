/*
 * Runs one SQL query as an AsyncTask. The constructor stores the connection and the query, and
 * doInBackground prepares and executes it, then closes the connection in finally. Arguments passed
 * to execute are ignored, and any failure returns null.
 */
package it.cyrirel.Daniello;

import android.os.AsyncTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ExecuteQuery extends AsyncTask<String, Void, ResultSet>
{
	private  String query;		
	private  Connection connection;	
	
	public ExecuteQuery(Connection conn, String query) 
	{
		connection=conn;
		this.query=query;	
	}		
			
	@Override
	protected ResultSet doInBackground(String... params) {
		
		ResultSet result=null;			
		
		try {			
			PreparedStatement prst = connection.prepareStatement(query);
			result=prst.executeQuery();					
					
		} catch (Exception e) {					
		}
		finally {
			try {
			    if (this.connection != null) {
			        connection.close();
			    }
			} catch (Exception e){
			}
		}		
		return result;
	}	
}
