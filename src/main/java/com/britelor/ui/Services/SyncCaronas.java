/*
 * Runs a single two-way sync of rides (Carona) with the server when the service is created and the
 * device is online. A Task thread checks connectivity and launches SyncCarona. Its doInBackground
 * first uploads each local ride with isSync = 0 and marks it synced on HTTP 200. It then downloads
 * rides by sending the highest local bancoId and returns the parsed list. onPostExecute stores
 * that list, reloads every ride on the phone and hands them to MapActivity.showCaronasOnTheMap.
 */
package com.britelor.ui.Services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.Carona;
import com.britelor.ui.Entity.User;
import com.britelor.ui.Helpers.Connectivity;
import com.britelor.ui.MapActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncCaronas extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate(){
        // onCreate runs once per service instance, so starting a service that is already running
        // does not sync again.
        final Task syncAlarm = new Task();
        syncAlarm.start();
    }
    class Task extends Thread {
	    @Override
	    public void run() {
	        synchronize();
	    }
	 
	    /**
	     * Runs once, not in a loop; without a connection no sync happens until the service is
	     * created again.
	     */
	    public void synchronize() {
	    	
	        if (Connectivity.hasConnection(getApplicationContext())) {
	            new SyncCarona().execute();
	        }
	    }
    }
	
    class SyncCarona extends AsyncTask<Void, Void, List<Carona>> {
		private Void result;
        @Override
        protected List<Carona> doInBackground(Void... params) {
            // Returned to onPostExecute. It stays empty if the download fails before parsing.
            List<Carona> listaCaronasRecieve = new ArrayList<Carona>();
			List<Carona> listaCaronasToServer = new ArrayList<Carona>();
			CaronaDAO caronaDAO = new CaronaDAO(getApplicationContext());
			// Selects only rides not yet accepted by the server.
			List<Carona> caronaList = caronaDAO.getCaronas("isSync = 0");
			
			UserDAO userDAO = new UserDAO(getApplicationContext());
			User user = userDAO.getLoggedUser();
			Carona carona = new Carona();
			
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// One HttpPost serves every upload; its entity is replaced for each ride.
			HttpPost httpPost = new HttpPost(Connectivity.caronaRestUrl() + "carona/enviar/");
			try {
				// The try encloses the loop, so an IOException on one ride skips the rest. Those
				// rides keep isSync 0 and are sent again on the next sync.
				for(int i=0;i<caronaList.size();i++){
					carona = caronaList.get(i);
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("origemDescricao",carona.getOrigemDescricao());
					jsonObj.put("destinoDescricao",carona.getDestinoDescricao());
					jsonObj.put("origemLatitude",carona.getOrigemLatitude());
					jsonObj.put("origemLongitude",carona.getOrigemLongitude());
					jsonObj.put("destinoLatitude",carona.getDestinoLatitude());
					jsonObj.put("destinoLongitude",carona.getDestinoLongitude());
					jsonObj.put("dataPartida",carona.getDataHoraPartida());
					jsonObj.put("donoDaCarona",carona.getDonoDaCarona());
					jsonObj.put("solicitanteDaCarona",carona.getSolicitanteCarona());
					jsonObj.put("numeroVagas",carona.getNumeroVagas());
					jsonObj.put("isOfered",carona.getIsOfered());
					jsonObj.put("userCaronaName",carona.getUserCaronaName());
					jsonObj.put("userCaronaPic",carona.getUserCaronaPic());

					StringEntity entity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
					entity.setContentType("application/json");
					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity responseBody = response.getEntity();
					// The body must be consumed so the client's connection can be reused for the
					// next ride's request.
					EntityUtils.consume(responseBody);
					// Only status 200 marks a ride synced; any other status leaves it queued for
					// upload.
					if (response.getStatusLine().getStatusCode() == 200 ) {
						carona.setIsSync(1);
						caronaDAO.update(carona);
					}
				}
			} catch (IOException e) {
			e.printStackTrace();
			} catch (JSONException e) {
			e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();


			/*######## RECEBER AS CARONAS DO SERVIDOR######  */

			DefaultHttpClient httpClientRecieve = new DefaultHttpClient();
			HttpPost httpPostRecieve = new HttpPost(Connectivity.caronaRestUrl() + "carona/receber/");

			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("facebook_id",user.getFacebookId());
				// The server is given the largest bancoId the phone holds, along with the user's
				// Facebook id.
				jsonObj.put("bancoId",caronaDAO.getMaxBancoId(""));


				StringEntity entity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
				entity.setContentType("application/json");
				httpPostRecieve.setEntity(entity);
				HttpResponse response = httpClientRecieve.execute(httpPostRecieve);
				HttpEntity responseBody = response.getEntity();
				String jsonString = EntityUtils.toString(responseBody);

				try {
					// Rides parsed before a failing element stay in the list and are still
					// returned; the failure is only printed.
					JSONArray jsonArrayObj = new JSONArray(jsonString);
					for (int x=0; x< jsonArrayObj.length(); x++) {
						JSONObject returnJson = jsonArrayObj.getJSONObject(x);
						Carona caronaRecieve = new Carona();
						caronaRecieve.setOrigemDescricao(returnJson.getString("origemDescricao"));
						caronaRecieve.setDestinoDescricao(returnJson.getString("destinoDescricao"));
						caronaRecieve.setOrigemLatitude(returnJson.getString("origemLatitude"));
						caronaRecieve.setOrigemLongitude(returnJson.getString("origemLongitude"));
						caronaRecieve.setDestinoLatitude(returnJson.getString("destinoLatitude"));
						caronaRecieve.setDestinoLongitude(returnJson.getString("destinoLongitude"));
						caronaRecieve.setDataHoraPartida(returnJson.getString("dataPartida"));
						caronaRecieve.setDonoDaCarona(returnJson.getString("donoDaCarona"));
						caronaRecieve.setSolicitanteCarona(returnJson.getString("solicitanteDaCarona"));
						caronaRecieve.setNumeroVagas(returnJson.getInt("numeroVagas"));
						caronaRecieve.setIsOfered(returnJson.getInt("isOfered"));
						// Rides from the server are stored as synced, so the upload query does not
						// send them back.
						caronaRecieve.setIsSync(1);
						// This server id feeds getMaxBancoId on the next sync.
						caronaRecieve.setBancoId(returnJson.getInt("bancoId"));
						caronaRecieve.setUserCaronaName(returnJson.getString("userCaronaName"));
						caronaRecieve.setUserCaronaPic(returnJson.getString("userCaronaPic"));
						listaCaronasRecieve.add(caronaRecieve);
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
			} catch (IOException e) {
			e.printStackTrace();
			} catch (JSONException e) {
			e.printStackTrace();
			}
			httpClientRecieve.getConnectionManager().shutdown();


			return listaCaronasRecieve;
        }

        @Override
        protected void onPostExecute(List<Carona> listaCaronas) {
			CaronaDAO caronaDAO = new CaronaDAO(getApplicationContext());
        	caronaDAO.insert(listaCaronas);
			// The map receives every ride stored on the phone, not only the ones just downloaded.
			List<Carona> caronasOnPhone =  caronaDAO.getCaronas();
			MapActivity mapActivity =  new MapActivity();
			mapActivity.showCaronasOnTheMap(caronasOnPhone,getApplicationContext());
        }
    }	
	
	
}
