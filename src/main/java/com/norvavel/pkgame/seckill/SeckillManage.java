package com.norvavel.pkgame.seckill;

import android.os.Handler;
import android.os.Looper;

import com.norvavel.pkgame.network.NetWorkTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads the current flash sale from the server and counts down to it. Listeners are called on the
 * UI thread: onDataChange when a sale is loaded, onStart every second before it opens, onTimerOut
 * when it opens and onStop when it ends or there is none.
 */
public class SeckillManage {
	private static SeckillManage instance = new SeckillManage();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<SeckillManageListener> listeners = new ArrayList<SeckillManageListener>();
	private SeckillDetailInfo mSeckillDetailInfo;
	private long startAt;
	private long endAt;
	private boolean timerOut;
	private boolean isSeckill;
	private boolean isModifyName;
	private boolean isModifyPhoto;

	public interface SeckillManageListener {
		public void onStop(SeckillDetailInfo seckillInfo);

		public void onStart(SeckillDetailInfo seckillInfo, long second);

		public void onTimerOut(SeckillDetailInfo seckillInfo);

		public void onDataChange(SeckillDetailInfo seckillInfo);
	}

	public static SeckillManage getInstence() {
		return instance;
	}

	public void addSeckillManageListener(SeckillManageListener listener) {
		listeners.add(listener);
	}

	public void removeSeckillManageListener(SeckillManageListener listener) {
		listeners.remove(listener);
	}

	/** Loads the sale unless one is loaded already. */
	public void start() {
		if (mSeckillDetailInfo == null) {
			reloadStart();
		}
	}

	/** Loads the sale again and restarts the countdown; the old one stays until the answer. */
	public void reloadStart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final SeckillDetailInfo info = NetWorkTools.getInstance().getSeckillInfo();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onLoaded(info);
					}
				});
			}
		}).start();
	}

	private void onLoaded(SeckillDetailInfo info) {
		if (info == null) {
			return;// 网络失败, 保留原来的
		}
		handler.removeCallbacks(tick);
		if (!"0".equals(info.getSt()) || info.getCurrentSeckillInfo() == null) {
			mSeckillDetailInfo = null;
			for (SeckillManageListener l : new ArrayList<SeckillManageListener>(listeners)) {
				l.onStop(null);
			}
			return;
		}
		mSeckillDetailInfo = info;
		long now = System.currentTimeMillis();
		startAt = now + info.getStartTime() * 1000L;
		endAt = now + info.getEndTime() * 1000L;
		timerOut = false;
		isSeckill = info.isSeckill();
		isModifyName = info.isModifyName();
		for (SeckillManageListener l : new ArrayList<SeckillManageListener>(listeners)) {
			l.onDataChange(info);
		}
		tick.run();
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			List<SeckillManageListener> ls = new ArrayList<SeckillManageListener>(listeners);
			if (now < startAt) {
				for (SeckillManageListener l : ls) {
					l.onStart(mSeckillDetailInfo, (startAt - now + 999) / 1000);
				}
				handler.postDelayed(this, 1000);
			} else if (now < endAt) {
				if (!timerOut) {
					timerOut = true;
					for (SeckillManageListener l : ls) {
						l.onTimerOut(mSeckillDetailInfo);
					}
				}
				handler.postDelayed(this, endAt - now);
			} else {
				for (SeckillManageListener l : ls) {
					l.onStop(mSeckillDetailInfo);
				}
			}
		}
	};

	public SeckillDetailInfo getSeckillDetailInfo() {
		return mSeckillDetailInfo;
	}

	/** The opening date, when the sale opens more than a day from now; else "". */
	public String getDateString() {
		if (mSeckillDetailInfo == null || startAt - System.currentTimeMillis() <= 24 * 3600 * 1000L) {
			return "";
		}
		return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(startAt));
	}

	/** Whether the countdown is over, i.e. the sale is open. */
	public boolean isSeckillTimeOut() {
		return mSeckillDetailInfo != null && System.currentTimeMillis() >= startAt;
	}

	/** Whether the sale is over. */
	public boolean isSeckillEnd() {
		return mSeckillDetailInfo != null && System.currentTimeMillis() >= endAt;
	}

	/** Whether the user already took part. */
	public boolean isSeckill() {
		return isSeckill;
	}

	public void setSeckill(boolean isSeckill) {
		this.isSeckill = isSeckill;
	}

	public boolean isModifyName() {
		return isModifyName;
	}

	public void setModifyName(boolean isModifyName) {
		this.isModifyName = isModifyName;
	}

	public void setModifyPhoto(boolean isModifyPhoto) {
		this.isModifyPhoto = isModifyPhoto;
	}
}
