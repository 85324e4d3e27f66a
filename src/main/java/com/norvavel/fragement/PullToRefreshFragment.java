/*
 * Hosts a pull-to-refresh grid whose adapter the caller supplies, and forwards both pull
 * directions and item taps to one ListEventListener. onCreateView binds the adapter and wires the
 * callbacks. adaperChanged later refreshes or swaps the data and ends the pull animation. The
 * listener must be set before the grid can be pulled or tapped, because the callbacks call it
 * without a null check.
 */
package com.norvavel.fragement;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norvavel.pkgame.Apis;

/**
 * The friends grid: pull down reloads, pull up asks for the next page. The screen tells it when
 * the adapter's list changed, which also ends the pull.
 */
public class PullToRefreshFragment extends Fragment {

	public interface ListEventListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);

		void onPullUpToRefresh();

		void onPullDownToRefresh();
	}

	private BaseAdapter adapter;
	private ListEventListener listener;
	private PullToRefreshGridView gridView;

	public PullToRefreshFragment() {
	}

	public PullToRefreshFragment(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setListener(ListEventListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Apis.getResIdNew("layout", "pulltorefresh_list_fragment"), container, false);
		gridView = (PullToRefreshGridView) view.findViewById(Apis.getResIdNew("id", "pulltorefresh_list"));
		// Mode.BOTH turns on both pull directions, so either OnRefreshListener2 method can fire.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter goes on the inner GridView from getRefreshableView; if it is still null
		// here, the grid stays empty until adaperChanged supplies one.
		gridView.getRefreshableView().setAdapter(adapter);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				listener.onPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				listener.onPullUpToRefresh();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position, id);
			}
		});
		return view;
	}

	/**
	 * Before onCreateView has run, this only stores the adapter and notifies it. Afterwards it
	 * rebinds only when the grid holds a different adapter, and it always calls onRefreshComplete
	 * so that a pending pull indicator stops.
	 */
	public void adaperChanged(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.notifyDataSetChanged();
		if (gridView != null) {
			// A fragment restored with its screen was made without the adapter.
			if (gridView.getRefreshableView().getAdapter() != adapter) {
				gridView.getRefreshableView().setAdapter(adapter);
			}
			gridView.onRefreshComplete();
		}
	}
}
