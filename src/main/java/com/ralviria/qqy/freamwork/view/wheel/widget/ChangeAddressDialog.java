/*
 * Dialog that lists the strings given to setmProvinceDatas. It passes the tapped string to the
 * registered listener, then closes.
 */
package com.ralviria.qqy.freamwork.view.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralviria.qqy.R;

/**
 * 选择框：列出给定的选项，点选一项后回调并关闭
 */
public class ChangeAddressDialog extends Dialog {

	/**
	 * Set this before the dialog is first shown. The adapter is built from this array in onCreate,
	 * so a later call does not change the list.
	 */
	private String[] mProvinceDatas = new String[0];
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_address);
		ListView lv = (ListView) findViewById(R.id.lv_address);
		lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_change_address, mProvinceDatas));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener registered, a tap only closes the dialog.
				if (onAddressCListener != null) {
					onAddressCListener.onClick(mProvinceDatas[position]);
				}
				dismiss();
			}
		});
	}

	public void setmProvinceDatas(String[] datas) {
		mProvinceDatas = datas;
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	/**
	 * 选中回调
	 */
	public interface OnAddressCListener {
		/**
		 * Receives the text of the chosen item.
		 */
		public void onClick(String province);
	}
}
