/*
 * Feeds place suggestions to an autocomplete field. The returned Filter calls autocomplete with
 * the typed text on the filter's worker thread. publishResults, on the UI thread, then swaps
 * resultList for the new list and notifies the view. getCount and getItem read resultList rather
 * than ArrayAdapter's own storage, and subclasses change only where suggestions come from by
 * overriding autocomplete.
 */
package com.britelor.ui.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.britelor.ui.NovaCaronaActivity;

import java.util.ArrayList;

/**
 * Sugestões de locais para os campos de origem e destino do pedido de carona. O filtro roda fora
 * da thread principal e chama o autocomplete da NovaCaronaActivity.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Starts empty, so getCount is 0 before the first filtering; each non-empty result replaces
     * the list rather than adding to it.
     */
    private ArrayList<String> resultList = new ArrayList<String>();

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call and keeps no state of its own between filterings.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, as when the field is cleared, or a null list from
                // autocomplete leaves count at 0 and values null.
                if (constraint != null) {
                    ArrayList<String> list = autocomplete(constraint.toString());
                    if (list != null) {
                        filterResults.values = list;
                        filterResults.count = list.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results resultList keeps its old contents and the view is only told
                // its data is invalid.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<String> autocomplete(String input) {
        // Delegates to NovaCaronaActivity's static autocomplete;
        // GooglePlacesAutocompleteAdapterViagem overrides this method to use NovaViagemActivity
        // instead.
        return NovaCaronaActivity.autocomplete(input);
    }
}
