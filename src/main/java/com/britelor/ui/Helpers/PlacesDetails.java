/*
 * Looks up a place id in the Places details service on a new background thread. It writes the
 * result's latitude and longitude into static fields of NovaCaronaActivity or NovaViagemActivity.
 * setOriginLatLng and setDestinationLatLng differ only in the isOrigin flag, and the tipo string
 * picks the activity. The call returns at once, so the coordinates arrive later; on a network or
 * JSON error nothing is written and the error is only logged.
 */
package com.britelor.ui.Helpers;

import android.util.Log;

import com.britelor.ui.NovaCaronaActivity;
import com.britelor.ui.NovaViagemActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Busca as coordenadas de um local sugerido na Places API, fora da thread principal, e as guarda
 * na origem ou no destino da NovaCaronaActivity ("carona") ou da NovaViagemActivity ("viagem").
 */
public class PlacesDetails {

    /**
     * Endereço da Places API: a configuração places.url.
     */
    public static final String PLACES_API_BASE = System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place");
    /**
     * Joined as base + /details + /json, giving a URL like base/details/json?key=...&placeid=....
     */
    private static final String TYPE_DETAILS = "/details";
    private static final String OUT_JSON = "/json";
    private static final String API_KEY = "YOUR_PLACES_API_KEY";

    public void setOriginLatLng(String placeId, String tipo) {
        fetchLatLng(placeId, tipo, true);
    }

    public void setDestinationLatLng(String placeId, String tipo) {
        fetchLatLng(placeId, tipo, false);
    }

    /**
     * Each call starts its own thread and keeps no handle, so for two calls on the same field
     * whichever request finishes last sets it.
     */
    private void fetchLatLng(final String placeId, final String tipo, final boolean isOrigin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    // Only the place id is URL-encoded as UTF-8; the key is appended as it stands.
                    URL url = new URL(PLACES_API_BASE + TYPE_DETAILS + OUT_JSON + "?key=" + API_KEY
                            + "&placeid=" + URLEncoder.encode(placeId, "utf8"));
                    conn = (HttpURLConnection) url.openConnection();
                    // No charset is given, so the reader uses the platform default.
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    int read;
                    char[] buff = new char[1024];
                    // Reads up to 1024 chars at a time until read returns -1 at end of stream.
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }

                    // Expects result.geometry.location; if any level is missing, getJSONObject
                    // throws JSONException and no field is set.
                    JSONObject location = new JSONObject(jsonResults.toString()).getJSONObject("result")
                            .getJSONObject("geometry").getJSONObject("location");
                    // Runs on the background thread, so the static fields change off the UI
                    // thread.
                    setLatLng(tipo, isOrigin, location.getDouble("lat"), location.getDouble("lng"));
                } catch (IOException e) {
                    Log.e("JSON", "Error connecting to Places API", e);
                } catch (JSONException e) {
                    Log.e("JSON", "Process JSON results", e);
                } finally {
                    // conn stays null if the URL could not be built or opened, so only an opened
                    // connection is disconnected.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * A tipo other than "carona" or "viagem" matches no branch, and the coordinates are dropped.
     */
    private static void setLatLng(String tipo, boolean isOrigin, double latitude, double longitude) {
        if ("carona".equals(tipo) && isOrigin) {
            NovaCaronaActivity.latitudeOrigem = latitude;
            NovaCaronaActivity.longitudeOrigem = longitude;
        } else if ("carona".equals(tipo)) {
            NovaCaronaActivity.latitudeDestino = latitude;
            NovaCaronaActivity.longitudeDestino = longitude;
        } else if ("viagem".equals(tipo) && isOrigin) {
            NovaViagemActivity.latitudeOrigemViagem = latitude;
            NovaViagemActivity.longitudeOrigemViagem = longitude;
        } else if ("viagem".equals(tipo)) {
            NovaViagemActivity.latitudeDestinoViagem = latitude;
            NovaViagemActivity.longitudeDestinoViagem = longitude;
        }
    }
}
