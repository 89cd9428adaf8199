/*
 * Backs a list whose rows each pair a title text with a button, taking both strings from parallel
 * lists at the same position. Row 3 opens the exchange-code screen through the activity; every
 * other button only shows a no-network dialog when offline and does nothing online.
 */
package com.ixleria.english.donutabc.task;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.NetWorkUtils;

import java.util.List;

/**
 * 第一部分每日连续操作的adapter
 * 
 */
public class TaskListView1Adapter extends BaseAdapter{
	
	/**
	 * context inflates rows and checks the network; activity hosts the dialog and starts the
	 * exchange-code screen.
	 */
	private Context context;

	private Activity activity; 
	
	private List<String> textTitles;
	
	private List<String> btnTitles;

	/**
	 * btnTitles needs at least as many entries as textTitles, since getCount uses textTitles alone
	 * while getView reads both at each position.
	 */
	public TaskListView1Adapter(Activity activity, Context context, List<String> textTitles, List<String> btnTitles){
		this.context = context;
		this.textTitles = textTitles;
		this.btnTitles = btnTitles;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return this.textTitles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the title string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; the listener is set again on every call, so a
		// recycled view never keeps the action of its previous position.
		if(convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.task_listview1_item, null);
		}
		TextView textTitle = (TextView) convertView.findViewById(R.id.task_listview1_item_text);
		Button btnTitle = (Button) convertView.findViewById(R.id.task_listview1_item_btn);
		textTitle.setText(textTitles.get(position));
		btnTitle.setText(btnTitles.get(position));
		
		// Position 3 is the fourth row.
		if(position == 3){ //兑换码按钮的监听
			btnTitle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					ExchangeCodeActivity.toExchangeCodeActivity(activity);
				}
			});
		}else{
			btnTitle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//当前没有网络，则提示没有网络
					if(!NetWorkUtils.theNetIsOK(context)){
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(activity);
						dialog.show();
					}
				}
			});
		}
		
		return convertView;
	}

}
