/*
 * Spinner adapter that shows folder labels with tree connector icons. The parent adapter displays
 * the labels, while this class reads a parallel key array at the same positions. getTreeIconType
 * looks at a key and the rows after it to choose a type from 0 to 6, and setTreeIcons shows that
 * type through two icon views. The closed spinner either hides the icons and shows each key's full
 * folder path, or draws the tree like the dropdown does.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.layout.AutoListAdapter;

public final class TreeSpinnerAdapter extends AutoListAdapter
{
	/**
	 * Holds the keys argument, not the displayed labels, and it must be at least as long as them,
	 * since every position up to getCount indexes it.
	 */
	private String[] labels;
	private boolean hideIcons;

	public TreeSpinnerAdapter(Context context, String labels[], String keys[], boolean hideIcons)
	{
		super(context, R.layout.spinner_list_item, android.R.id.text1, labels);
		this.labels = keys;
		this.hideIcons = hideIcons;
	}

	/**
	 * A special folder gets 0. The last row gets 5 if it has a parent and 4 otherwise, and a row
	 * whose next row has another root gets 4. A child row gets 2 or 3 when the next row shares its
	 * parent and 5 or 6 when it does not. A top-level row gets 4 or 1. In each pair the first
	 * applies when no later row is top-level.
	 */
	private int getTreeIconType(int position)
	{
		String key = labels[position];
		if (!NoteManager.isSpecialFolder(key))
		{
			if (position + 1 == getCount())
			{
				return getParentKey(key) != null ? 5 : 4;
			}
			else if (NoteManager.rootFolder(key) == NoteManager.rootFolder(labels[position + 1]))
			{
				boolean lastChild = true;
				// Any later row without a parent key, however far down, makes lastChild false.
				for (int i = position + 1; i < getCount(); i++)
				{
					if (getParentKey(labels[i]) == null)
					{
						lastChild = false;
						break;
					}
				}
				String prev = getParentKey(key);
				if (prev != null)
				{
					if (prev.equals(getParentKey(labels[position + 1])))
					{
						return lastChild ? 2 : 3;
					}
					else
					{
						return lastChild ? 5 : 6;
					}
				}
				else
				{
					return lastChild ? 4 : 1;
				}
			}
			else
			{
				return 4;
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns null for special folders and for stripped names starting with $$$$, and otherwise
	 * NoteManager's subfolder name for the stripped key.
	 */
	private static String getParentKey(String key)
	{
		if (!NoteManager.isSpecialFolder(key))
		{
			String child = NoteManager.stripFolder(key);
			if (!child.startsWith("$$$$"))
			{
				return NoteManager.subfolderName(child);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Types 4 and 1 use only the first icon, 5 and 2 only the second, and 6 and 3 both, with
	 * tree_l in the first. Types 4 to 6 draw tree_end where types 1 to 3 draw tree. Every branch
	 * sets both visibilities, because recycled rows keep the previous row's state.
	 */
	private static void setTreeIcons(int treeType, ImageView lcon, ImageView icon2)
	{
		if (treeType == 4)
		{
			lcon.setImageResource(R.drawable.tree_end);
			lcon.setVisibility(View.VISIBLE);
			icon2.setVisibility(View.GONE);
		}
		else if (treeType == 5)
		{
			icon2.setImageResource(R.drawable.tree_end);
			icon2.setVisibility(View.VISIBLE);
			lcon.setVisibility(View.GONE);
		}
		else if (treeType == 6)
		{
			icon2.setImageResource(R.drawable.tree_end);
			icon2.setVisibility(View.VISIBLE);
			lcon.setImageResource(R.drawable.tree_l);
			lcon.setVisibility(View.VISIBLE);
		}
		else if (treeType == 1)
		{
			lcon.setImageResource(R.drawable.tree);
			lcon.setVisibility(View.VISIBLE);
			icon2.setVisibility(View.GONE);
		}
		else if (treeType == 2)
		{
			icon2.setImageResource(R.drawable.tree);
			icon2.setVisibility(View.VISIBLE);
			lcon.setVisibility(View.GONE);
		}
		else if (treeType == 3)
		{
			icon2.setImageResource(R.drawable.tree);
			icon2.setVisibility(View.VISIBLE);
			lcon.setImageResource(R.drawable.tree_l);
			lcon.setVisibility(View.VISIBLE);
		}
		else
		{
			lcon.setVisibility(View.GONE);
			icon2.setVisibility(View.GONE);
		}
	}

	private void updateItemText(View view, int position, boolean fullName)
	{
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		if (fullName)
		{
			String name = NoteManager.folderDir(tv.getContext(), labels[position]);
			tv.setText(name);
		}
		if (NoteManager.isFolderKey(labels[position]))
		{
			Resources res = getContext().getResources();
			// setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
			// first.
			Drawable d = res.getDrawable(R.drawable.folder24);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			tv.setCompoundDrawables(d, null, null, null);
		}
		else
		{
			// Clearing matters for a recycled row that last showed a folder.
			tv.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getDropDownView(position, convertView, parent);
		ImageView lcon = (ImageView) v.findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) v.findViewById(R.id.icon2);
		int treeType = getTreeIconType(position);
		setTreeIcons(treeType, lcon, icon2);
		updateItemText(v, position, false);
		return v;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		ImageView lcon = (ImageView) v.findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) v.findViewById(R.id.icon2);
		if (hideIcons)
		{
			lcon.setVisibility(View.GONE);
			icon2.setVisibility(View.GONE);
			updateItemText(v, position, true);
		}
		else
		{
			int treeType = getTreeIconType(position);
			setTreeIcons(treeType, lcon, icon2);
			updateItemText(v, position, false);
		}
		return v;
	}
}
