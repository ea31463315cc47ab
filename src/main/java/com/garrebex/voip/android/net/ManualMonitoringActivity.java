/*
 * Displays a network connection state in one StatusFragment that fills the activity's content
 * area. As a NetworkMonitor.StateListener, the activity passes each onStateChanged state to the
 * fragment's showStatus, which sets the label text, its color and the spinner's visibility.
 * onCreate adds the fragment only on a fresh start, and a state that arrives while no fragment is
 * attached is dropped rather than queued.
 */
package com.garrebex.voip.android.net;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.altaria.android.ims.call.BaseFragmentActivity;
import com.altaria.android.ims.call.CallbackBridge;

/**
 * 接続状態を表示するアクティビティの実装
 *
 */
public class ManualMonitoringActivity extends BaseFragmentActivity
	implements NetworkMonitor.StateListener
{
	/**
	 * UIの見栄えを切り替えるフラグメントクラス
	 *
	 */
	public static class StatusFragment extends Fragment
	{
		public StatusFragment()
		{
			super();
		}
		/**
		 * Searches the fragment's own inflated view, so it works only after onCreateView has
		 * returned a view.
		 */
		private View findView(int id)
		{
			return getView().findViewById(id);
		}
		/**
		 * UIに接続状態を反映する
		 *
		 * @param state 接続状態
		 */
		public void showStatus(NetworkMonitor.ConnectionState state)
		{
			TextView text = (TextView)findView(CallbackBridge.ViewIds.statusText());
			ProgressBar spinner = (ProgressBar)findView(CallbackBridge.ViewIds.progress());
			// GOOD and BAD each get their own color, and every other state uses the neutral one.
			// The spinner stays visible for GOOD, BAD and UNKNOWN and is hidden for EXPIRED and
			// any other value.
			switch ( state ){
			case GOOD:
			{
				text.setText(CallbackBridge.StringIds.statusGood());
				// The color is a string resource parsed by Color.parseColor, which throws
				// IllegalArgumentException on text it cannot read as a color.
				text.setTextColor(Color.parseColor(getString(CallbackBridge.ColorIds.colorGood())));
				spinner.setVisibility(View.VISIBLE);
			} break;

			case BAD:
			{
				text.setText(CallbackBridge.StringIds.statusBad());
				text.setTextColor(Color.parseColor(getString(CallbackBridge.ColorIds.colorBad())));
				spinner.setVisibility(View.VISIBLE);
			} break;

			case UNKNOWN:
			{
				text.setText(CallbackBridge.StringIds.statusUnknown());
				text.setTextColor(Color.parseColor(getString(CallbackBridge.ColorIds.colorNeutral())));
				spinner.setVisibility(View.VISIBLE);
			} break;

			case EXPIRED:
			{
				text.setText(CallbackBridge.StringIds.statusExpired());
				text.setTextColor(Color.parseColor(getString(CallbackBridge.ColorIds.colorNeutral())));
				spinner.setVisibility(View.INVISIBLE);
			} break;

			default:
			{
				text.setText(CallbackBridge.StringIds.statusDefault());
				text.setTextColor(Color.parseColor(getString(CallbackBridge.ColorIds.colorNeutral())));
				spinner.setVisibility(View.INVISIBLE);
			} break;
			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
		{
			return inflater.inflate(CallbackBridge.LayoutIds.statusLayout(), null);
		}
	};

	/**
	 * Activity::onCreate を実装する
	 *
	 * @param savedInstance 保存されたインスタンス状態
	 */
	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would put two in the content area.
		if ( savedInstance != null ){
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		if ( fm.findFragmentById(android.R.id.content) == null ){
			StatusFragment sf = new StatusFragment();
			fm.beginTransaction()
				.add(android.R.id.content, sf)
				.commit();
		}
	}
	/**
	 * NetworkMonitor からのコールバックを受け取る
	 *
	 * @param state 接続状態
	 */
	@Override
	public void onStateChanged(NetworkMonitor.ConnectionState state)
	{
		FragmentManager fm = getSupportFragmentManager();
		// The cast expects whatever sits in the content area to be a StatusFragment.
		StatusFragment sf = (StatusFragment)fm.findFragmentById(android.R.id.content);
		if ( sf != null ){
			sf.showStatus(state);
		}
	}
}
