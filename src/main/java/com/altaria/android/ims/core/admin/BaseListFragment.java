/*
 * Wraps the support ListFragment so callers can set the list divider and the empty-list message
 * through fragment arguments, and receive view and click events through a single listener. Once
 * the view exists, onViewCreated applies the divider and the empty text from the arguments and
 * only then tells the listener, so the listener sees a configured view. Every empty text, whether
 * it comes from the arguments or from a caller, passes through setEmptyText, which restyles it in
 * one reused builder before handing it to the base class.
 */
package com.altaria.android.ims.core.admin;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import app.log2.Logger;

public class BaseListFragment
	extends ListFragment
{
	private final static String TAG = "BaseListFragment";

	private ListFragmentListener listener;
	private SpannableStringBuilder emptyTextBuilder;

	/**
	 * Refills the shared builder. When the empty_text_size argument holds a dimension resource id,
	 * it resolves that id to pixels and spans the whole text with that size; a missing argument
	 * reads as 0 and leaves the default size. It needs the arguments bundle and must run after
	 * onCreate, which creates the builder.
	 */
	private void applyEmptyText(final CharSequence s)
	{
		emptyTextBuilder.clear();

		emptyTextBuilder.append(s);
		
		int fontSize = getArguments().getInt("empty_text_size");
		if (fontSize > 0)
		{
			// resolve dimension resource to pixels
			fontSize = getResources().getDimensionPixelSize(fontSize);
			AbsoluteSizeSpan mySpecialSpan = new AbsoluteSizeSpan(fontSize, false);
			emptyTextBuilder.setSpan(mySpecialSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	private void applyEmptyTextFromArgs()
	{
		int idx = getArguments().getInt("empty_text");
		// A value of 0 means the argument was absent, since getInt returns 0 for a missing key.
		if (idx > 0)
		{
			String emptyText = getString(idx);
			this.setEmptyText(emptyText);
		}
	}

	private void applyDividerFromArgs()
	{
		// This runs from onViewCreated rather than onCreate because getListView needs the created
		// view; 0 or an absent argument keeps the platform divider.
		int dividerIdx = getArguments().getInt("divider_resource_id");

		if (dividerIdx > 0)
		{
			if (null != getResources().getDrawable(dividerIdx,
					getActivity().getTheme()))
			{
				getListView().setDivider(
					getResources().getDrawable(
						dividerIdx, getActivity().getTheme()));
			}
		}
	}

	/**
	 * Sets the listener notified of view inflation and item clicks.
	 * @param l listener
	 */
	public void setListener(ListFragmentListener l)
	{
		this.listener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		this.emptyTextBuilder = new SpannableStringBuilder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		Logger.debug(TAG, "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(
			@NonNull ListView l, @NonNull View v, int position, long id)
	{
		Logger.debug(TAG, "onListItemClick");
		super.onListItemClick(l, v, position, id);

		if (null != this.listener)
		{
			this.listener.onListItemClicked(l, v, position, id);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Logger.debug(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		applyDividerFromArgs();
		applyEmptyTextFromArgs();

		if (null != listener)
		{
			listener.onViewInflated(view);
		}
	}

	@Override
	public void setEmptyText(@Nullable final CharSequence text)
	{
		applyEmptyText(text);
		
		super.setEmptyText(emptyTextBuilder);
	}

	public interface ListFragmentListener
	{
		public void onViewInflated(View view);
		public void onListItemClicked(
			@NonNull ListView l, @NonNull View v, int position, long id);

	}
}
