/*
 * Polls the server every ten seconds on a background thread for messages sent to the logged-in
 * user and shows a notification that opens the chat with the sender. Each pass of the Task loop
 * checks connectivity and then looks at the activity in front. If the chat screen is not in front,
 * it launches CheckForNewMessage; otherwise it copies the ids shown by ChatActivity and launches
 * SetMessageAsRead. The fields loggedUserId, fromId and fromName are shared by these tasks:
 * CheckForNewMessage writes them and SetMessageAsRead sends whatever they hold when it runs.
 * onDestroy interrupts the loop.
 */
package com.britelor.ui.Services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.britelor.R;
import com.britelor.ui.ChatActivity;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Helpers.Connectivity;

import java.io.IOException;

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

public class CheckForNewMessages extends Service {
	
    /**
     * Sent as "toId" by both requests; filled from the logged user's Facebook id or from
     * ChatActivity.toIdRead.
     */
    String loggedUserId = "";
    /**
     * Sender of the first message in the latest non-empty reply; sent as "fromId" in the read
     * request.
     */
    String fromId = "";
    String fromName = "";
    /**
     * Polling thread, created in onCreate and interrupted in onDestroy.
     */
    private Task syncAlarm;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    @Override
    public void onCreate(){
        syncAlarm = new Task();
        syncAlarm.start();
    }

    @Override
    public void onDestroy(){
        // Ends the polling thread, so that a stopped service does not go on polling.
        syncAlarm.interrupt();
    }
    
    /**
     * Posts the current fromId and loggedUserId to mark that conversation read. The fields are
     * read in doInBackground, so a later write before the task runs changes what is sent. The
     * reply is parsed, and parse errors are only printed.
     */
    class SetMessageAsRead extends AsyncTask<Void, Void, Void> {
		private Void result;
		@Override
		protected Void doInBackground(Void... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Connectivity.caronaRestUrl() + "mensagens/notificacao/mensagemLida/");

			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("fromId",fromId);
				jsonObj.put("toId",loggedUserId);
				
				StringEntity entity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
				entity.setContentType("application/json");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseBody = response.getEntity();
				String jsonString = EntityUtils.toString(responseBody);
				
				try {
					JSONArray jsonArrayObj = new JSONArray(jsonString);
				}catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after a normal request and after a caught IOException or JSONException, so
			// the client's connections are released in those cases.
			httpClient.getConnectionManager().shutdown();
			return null;
		}
		@Override
        protected void onPostExecute(Void result) {
		}
    }

    /**
     * Asks the server for the logged user's unread messages and, if any exist, notifies about the
     * first one.
     */
    class CheckForNewMessage extends AsyncTask<Void, Void, Void> {
		private Void result;
		private boolean running = true;
        @Override
        protected Void doInBackground(Void... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Connectivity.caronaRestUrl() + "mensagens/notificacao/receber/");
			
			
			try {
				UserDAO userDAO = new UserDAO(getApplicationContext());
				JSONObject jsonObj = new JSONObject();
				// Stored in the shared field, so the SetMessageAsRead started from
				// showNotification sends the same recipient id.
				loggedUserId = userDAO.getLoggedUser().getFacebookId();
				jsonObj.put("toId",loggedUserId);
				
				StringEntity entity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
				entity.setContentType("application/json");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseBody = response.getEntity();
				String jsonString = EntityUtils.toString(responseBody);
				
				try {
					JSONArray jsonArrayObj = new JSONArray(jsonString);
					// Only element 0 is used. For example, a reply with three messages gives one
					// notification for the first sender. An empty array does nothing.
					if(jsonArrayObj.length() > 0){
						JSONObject returnJson = jsonArrayObj.getJSONObject(0);
						// get(...).toString() turns a numeric id into text. A missing key throws a
						// JSONException, which the inner catch prints, and no notification is
						// shown.
						fromId = returnJson.get("fromId").toString();
						fromName = returnJson.get("fromName").toString();

						// Passes the sender's name and id as the chat target. This runs on the
						// AsyncTask's background thread.
						showNotification(fromName,fromId);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
			return null;
		}
		@Override
		protected void onCancelled() {
			running = false;
		}
		
        @Override
        protected void onPostExecute(Void result) {
		}
        public void showNotification(String toUserName, String toFacebookId){
        	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        	// Extras "toFacebookId" and "userName" tell ChatActivity which conversation to open.
        	Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
	        intent.putExtra("toFacebookId",toFacebookId);
	        intent.putExtra("userName",toUserName);
	        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP reuses
	        // an existing ChatActivity and clears the activities above it.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
			// same intent, so the extras of the newest message are used.
			PendingIntent pendingI = PendingIntent.getActivity(
					CheckForNewMessages.this.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification mNotification = new Notification.Builder(
					CheckForNewMessages.this.getApplicationContext())
        			.setContentTitle("CaronaFree - Nova Mensagem")
					.setContentText(toUserName)
					.setSmallIcon(R.drawable.notification).setContentIntent(pendingI)
					.setSound(soundUri).build();

			// notify uses the fixed id 0, so each new notification replaces the previous one
			// instead of stacking.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// AUTO_CANCEL removes the notification when it is tapped.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			// Envia a notificação usando o notification manager
			notificationManager.notify(0, mNotification);
			// Marks the message read as soon as it is notified, using the fromId and loggedUserId
			// just written.
			new SetMessageAsRead().execute();
        }
    }	
	
    class Task extends Thread {
	    private Activity mCurrentActivity = null;
	    @Override
	    public void run() {
	        synchronize();
	    }
	 
	    public void synchronize() {
	        while (true) {
	            if (Connectivity.hasConnection(getApplicationContext())) {
	                // Compares class names as text, so renaming or moving ChatActivity changes
	                // which branch runs.
	                if (!getCurrentActivity().getClassName().equals("com.britelor.ui.ChatActivity")) {
	                    new CheckForNewMessage().execute();
	                }else{
	                    // The messages read are those of the chat on the screen
	                    fromId = ChatActivity.fromIdRead;
	                    loggedUserId = ChatActivity.toIdRead;
	                    new SetMessageAsRead().execute();
	                }
	            }
	            // Poll again every 10 seconds, also after a check with no connection
	            try {
	                Thread.sleep(10000);
	            } catch (InterruptedException e) {
	                // onDestroy: the service is stopped
	                return;
	            }
	        }
	    }
	    public ComponentName getCurrentActivity() {
    	    // getRunningTasks(1) gives at most the most recent task, and topActivity is the
    	    // activity in front within it. get(0) expects at least one task.
    	    return ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
	    }		
    }
}
