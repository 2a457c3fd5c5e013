package com.britelor.ui.Adapters;

import android.content.Context;

import com.britelor.ui.NovaViagemActivity;

import java.util.ArrayList;

/**
 * Sugestões de locais para os campos de origem e destino da oferta de viagem.
 */
public class GooglePlacesAutocompleteAdapterViagem extends GooglePlacesAutocompleteAdapter {

    public GooglePlacesAutocompleteAdapterViagem(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<String> autocomplete(String input) {
        return NovaViagemActivity.autocomplete(input);
    }
}
