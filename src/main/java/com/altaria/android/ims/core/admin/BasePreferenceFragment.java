/*
 * Preference screen fragment that loads its preferences from the resource id passed as the
 * preference_resource argument. It reports to a host implementing PreferenceFragmentCallback,
 * which is attached in onAttach only when the context implements it. The host gets
 * onPreferencesReady once per creation: on a fresh start from onCreatePreferences, and on a
 * restore (non-null saved state) from onViewCreated, after onViewInflated. Its adapter replaces
 * each row's click handling with a 500 ms debounce shared by every row. For a dialog preference,
 * the host may supply the dialog before the default one is used.
 */
package com.altaria.android.ims.core.admin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.altaria.android.ims.call.CallbackBridge.ViewIds;

import app.log2.Logger;

public class BasePreferenceFragment
	extends PreferenceFragmentCompat
{

	public interface PreferenceFragmentCallback
	{
		void onViewInflated(View view);

		void onPreferencesReady();

		PreferenceDialogFragmentCompat createDialog(Preference pref);
	}

	private PreferenceFragmentCallback callback;

	private Handler uiHandler;

	/**
	 * Set by a row click and cleared by a delayed post on uiHandler. There is one flag for the
	 * whole fragment, so a click on any row blocks clicks on all rows until it clears.
	 */
	private boolean clickLocked = false;

	@Override
	public void onAttach(@NonNull Context context)
	{
		if (debugLogging)
		{
			Logger.debug("BasePreferenceFragment", "onAttach");
		}

		super.onAttach(context);

		if (context instanceof PreferenceFragmentCallback)
		{
			callback = (PreferenceFragmentCallback) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (debugLogging)
		{
			Logger.debug("BasePreferenceFragment", "onCreate");
		}

		super.onCreate(savedInstanceState);
		// Bound to the main looper so the unlock runnable runs on the UI thread, the same thread
		// that reads clickLocked.
		uiHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen)
	{
		return new PreferenceGroupAdapter(preferenceScreen)
		{
			@Override
			public void onBindViewHolder(PreferenceViewHolder holder,
			                             int position)
			{
				super.onBindViewHolder(holder, position);
				holder.setDividerAllowedAbove(true);
				holder.setDividerAllowedBelow(true);
				Preference item = getItem(position);
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (clickLocked)
						{
							return;
						}

						clickLocked = true;

						// ignore further clicks for 500 ms
						if (uiHandler != null)
						{
							uiHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									clickLocked = false;
								}
							}, 500);
						}
						else
						{
							// Without a handler nothing could clear the lock later, so the click
							// goes through without a debounce.
							clickLocked = false;
						}

						item.performClick();
					}
				});
				// Dividers are allowed on both sides above, while the row's own divider view, if
				// its layout has one, is hidden.
				View dividerView = holder.itemView.findViewById(ViewIds.dividerView());
				if (dividerView != null)
				{
					dividerView.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		if (debugLogging)
		{
			Logger.debug("BasePreferenceFragment", "onCreatePreferences");
		}
		if (getArguments() != null &&
		    getArguments().getInt("preference_resource") > 0)
		{
			addPreferencesFromResource(getArguments().getInt("preference_resource"));
		}

		// to prevent from repetitively called 
		if (savedInstanceState == null && callback != null)
		{
			callback.onPreferencesReady();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState)
	{
		if (debugLogging)
		{
			Logger.debug("BasePreferenceFragment", "onCreateView");
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		if (debugLogging)
		{
			Logger.debug("BasePreferenceFragment", "onDisplayPreferenceDialog");
		}

		PreferenceDialogFragmentCompat dialogFragment = null;

		if (callback != null)
		{
			dialogFragment = callback.createDialog(preference);
		}

		if (dialogFragment != null)
		{
			// The androidx preference dialog finds its preference through the target fragment, so
			// this must be set before the dialog is shown.
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getParentFragmentManager(),
				dialogFragment.getClass().getSimpleName());
		}
		else
		{
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		if (debugLogging)
		{
			Logger.debug("BasePreferenceFragment", "onViewCreated");
		}

		super.onViewCreated(view, savedInstanceState);

		if (callback != null)
		{
			callback.onViewInflated(view);

			// to prevent from the path repetitively called 
			if (savedInstanceState != null)
			{
				callback.onPreferencesReady();
			}
		}
	}

	/**
	 * Initialised at construction, so it is already set when onAttach runs even though it is
	 * declared last.
	 */
	private boolean debugLogging = false;

}
