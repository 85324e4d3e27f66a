package com.norvavel.fragement;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norvavel.pkgame.Apis;

/**
 * A list page of the arena screen: the news of the battle or its players, whichever adapter it
 * is given.
 */
public class AreanPlayFragment extends Fragment {

	private BaseAdapter adapter;
	private ListView listView;

	public static AreanPlayFragment getInstance(BaseAdapter adapter) {
		AreanPlayFragment fragment = new AreanPlayFragment();
		fragment.adapter = adapter;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Apis.getResIdNew("layout", "arean_player_fragment"), container, false);
		listView = (ListView) view.findViewById(Apis.getResIdNew("id", "lv_player_join"));
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * The adapter's list was refilled: show it.
	 */
	public void dateChanged(BaseAdapter adapter) {
		if (this.adapter != adapter) {
			this.adapter = adapter;
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
