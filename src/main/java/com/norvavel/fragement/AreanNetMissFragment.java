package com.norvavel.fragement;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavel.pkgame.Apis;

/**
 * Shown in the arena screen while no detail could be loaded. A tap on it asks to load again.
 */
public class AreanNetMissFragment extends Fragment {

	public interface CallBack {
		void refresh();
	}

	private CallBack callBack;

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Apis.getResIdNew("layout", "arean_error_fragment"), container, false);
		view.findViewById(Apis.getResIdNew("id", "refresh_tv")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.refresh();
				}
			}
		});
		return view;
	}
}
