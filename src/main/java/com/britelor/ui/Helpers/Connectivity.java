package com.britelor.ui.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Verifica se o aparelho está conectado a uma rede.
 */
public class Connectivity {

    public static boolean hasConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Endereço do servidor REST do aplicativo: a configuração caronarest.url, lida a cada chamada.
     */
    public static String caronaRestUrl() {
        return System.getProperty("caronarest.url", "http://api.example/html/caronarest/index.php/");
    }
}
