package com.firebase.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for FirebaseUI's list adapter (not served), over the real Firebase client: it lists
 * the children of a query in their order, kept current by a child listener, each shown in
 * modelLayout by populateView.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final Class<T> modelClass;
    private final int modelLayout;
    private final Query ref;
    private final ChildEventListener listener;
    private final List<DataSnapshot> snapshots = new ArrayList<DataSnapshot>();

    public FirebaseListAdapter(Activity activity, Class<T> modelClass, int modelLayout, Query ref) {
        this.activity = activity;
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.ref = ref;
        listener = ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                snapshots.add(indexAfter(previousChildKey), snapshot);
                notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
                snapshots.set(indexOf(snapshot.getKey()), snapshot);
                notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                snapshots.remove(indexOf(snapshot.getKey()));
                notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
                snapshots.remove(indexOf(snapshot.getKey()));
                snapshots.add(indexAfter(previousChildKey), snapshot);
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
    }

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Key not found: " + key);
    }

    private int indexAfter(String previousChildKey) {
        return previousChildKey == null ? 0 : indexOf(previousChildKey) + 1;
    }

    public void cleanup() {
        ref.removeEventListener(listener);
        snapshots.clear();
    }

    @Override
    public int getCount() {
        return snapshots.size();
    }

    @Override
    public T getItem(int position) {
        return snapshots.get(position).getValue(modelClass);
    }

    @Override
    public long getItemId(int position) {
        return snapshots.get(position).getKey().hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(modelLayout, viewGroup, false);
        }
        populateView(view, getItem(position));
        return view;
    }

    protected abstract void populateView(View v, T model);
}
