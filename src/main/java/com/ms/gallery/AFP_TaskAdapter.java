package com.ms.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.mszipper.R;

import java.util.List;

/**
 * Adapter with one TextView row per path in taskPath.
 */
public class AFP_TaskAdapter extends BaseAdapter {

	Context m_context;
	/**
	 * Held by reference; changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<String> taskPath;

	public AFP_TaskAdapter(Context p_context, List<String> p_path) {

		this.m_context = p_context;
		this.taskPath = p_path;

	}

	public int getCount() {
		return taskPath.size();
	}

	public Object getItem(int position) {
		return taskPath.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/*
	 * Here we take the TextView of the row, retrieve data from
	 * list (taskPath) and set it to the widget to display data
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(final int p_position, View p_convertView, ViewGroup p_parent) {

		View m_view;
		ViewHolder m_viewHolder;
		/**
		 * If we don't have View created for some position only then we are going to inflate the Layout
		 * which will be row of this listview.
		 */
		if (p_convertView == null) {

			m_view = LayoutInflater.from(m_context).inflate(R.layout.taskrow, null);

			m_viewHolder = new ViewHolder();
			m_viewHolder.tvFileName = (TextView) m_view.findViewById(R.id.tvFileName);
		
			m_view.setTag(m_viewHolder);

		} else {

			m_view = p_convertView;
			m_viewHolder = (ViewHolder) m_view.getTag();
		}

		/**
		 * Set the text in TextView with Text from list at given position {@code p_position}.
		 */
		m_viewHolder.tvFileName.setText(taskPath.get(p_position));
		
		// Replays on every bind, including recycled rows.
		Animation anim = AnimationUtils.loadAnimation(m_context, android.R.anim.slide_in_left);
    	m_view.setAnimation(anim);
		return m_view;
	}

	/**
	 * This class is used for holding references to UI Components in Row of ListView.
	 * 
	 * TextView	: tvFileName - Shows the path of the task in Row
	 *
	 */
	class ViewHolder {
		TextView tvFileName;
		ImageView done;
	}
}
