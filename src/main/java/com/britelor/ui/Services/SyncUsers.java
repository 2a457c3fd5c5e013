/*
 * Runs a single two-way sync of user profiles when the service is created and the device is
 * online. The Task thread checks connectivity and launches SyncUser. Its doInBackground uploads
 * the logged user's profile and marks it synced on HTTP 200. It then asks the server for users,
 * passing the user's last_login as "last_sync", and inserts the parsed users through UserDAO. The
 * list is returned, but SyncUser has no onPostExecute.
 */
package com.britelor.ui.Services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.User;
import com.britelor.ui.Helpers.Connectivity;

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

public class SyncUsers extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate(){
        final Task syncAlarm = new Task();
        syncAlarm.start();
    }
    class Task extends Thread {
	    @Override
	    public void run() {
	        // run does the connectivity check itself; synchronize is not called.
	        if (Connectivity.hasConnection(getApplicationContext())) {
	            new SyncUser().execute();
	        }
	    }
	 
	    public void synchronize() {
	    }
    }
	
    class SyncUser extends AsyncTask<Void, Void, List<User>> {
		private Void result;
        @Override
        protected List<User> doInBackground(Void... params) {
            List<User> userList = new ArrayList<User>();
			
			UserDAO userDAO = new UserDAO(getApplicationContext());
			// The same logged user supplies both the uploaded profile and the Facebook id for the
			// download.
			User user = userDAO.getLoggedUser();
			
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Connectivity.caronaRestUrl() + "user/enviar/");

			try {
				
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id",user.getId());
				jsonObj.put("name",user.getName());
				jsonObj.put("gender",user.getGender());
				jsonObj.put("age",user.getAge());
				// The nationality is sent under the key "country".
				jsonObj.put("country",user.getNationality());
				jsonObj.put("last_login",user.getLast_login());
				jsonObj.put("latitude",user.getLatitude());
				jsonObj.put("longitude",user.getLongitude());
				jsonObj.put("img_url",user.getImg_url());
				jsonObj.put("facebook_id",user.getFacebookId());

				StringEntity entity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
				entity.setContentType("application/json");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseBody = response.getEntity();
				// Only status 200 marks the local user synced; otherwise isSync keeps its value
				// and the profile is sent again next time.
				if (response.getStatusLine().getStatusCode() == 200 ) {
					user.setIsSync(1);
					userDAO.update(user);
				}
			} catch (IOException e) {
			e.printStackTrace();
			} catch (JSONException e) {
			e.printStackTrace();
			}
			// Shut down before the download, which uses a separate client.
			httpClient.getConnectionManager().shutdown();


			/*######## RECEBER OS USUARIOS DO SERVIDOR######  */

			DefaultHttpClient httpClientRecieve = new DefaultHttpClient();
			HttpPost httpPostRecieve = new HttpPost(Connectivity.caronaRestUrl() + "users/receber/");

			try {
				JSONObject jsonObj = new JSONObject();
				// The user's last_login value is sent as the "last_sync" point.
				jsonObj.put("last_sync",user.getLast_login());
				jsonObj.put("facebook_id",user.getFacebookId());


				StringEntity entity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
				entity.setContentType("application/json");
				httpPostRecieve.setEntity(entity);
				HttpResponse response = httpClientRecieve.execute(httpPostRecieve);
				HttpEntity responseBody = response.getEntity();
				String jsonString = EntityUtils.toString(responseBody);

				try {
					JSONArray jsonArrayObj = new JSONArray(jsonString);
					for (int x=0; x< jsonArrayObj.length(); x++) {
						JSONObject returnJson = jsonArrayObj.getJSONObject(x);
						User userRecieve = new User();
						userRecieve.setName(returnJson.getString("name"));
						userRecieve.setGender(returnJson.getString("gender"));
						userRecieve.setAge(returnJson.getString("age"));
						userRecieve.setNationality(returnJson.getString("country"));
						userRecieve.setLast_login(returnJson.getString("last_login"));
						userRecieve.setLatitude(returnJson.getString("latitude"));
						userRecieve.setLongitude(returnJson.getString("longitude"));
						userRecieve.setImg_url(returnJson.getString("img_url"));
						// Downloaded users are stored with Logged_user "false", which keeps them
						// apart from the local account.
						userRecieve.setLogged_user("false");
						userRecieve.setFacebookId(returnJson.getString("facebook_id"));
						userList.add(userRecieve);
					}
					// This runs only after every element parses. If one element fails, nothing
					// from the reply is inserted, yet userList is still returned with the users
					// parsed before it.
					userDAO.insert(userList);
				} catch (Exception e) {
				e.printStackTrace();
				}
			} catch (IOException e) {
			e.printStackTrace();
			} catch (JSONException e) {
			e.printStackTrace();
			}
			httpClientRecieve.getConnectionManager().shutdown();

			return userList;
        }
    }
}
