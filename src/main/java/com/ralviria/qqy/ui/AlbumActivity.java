/*
 * Lists locally stored photos and recordings from DbUtil for the known cameras, filtered by camera
 * and file type, and lets the user open them or delete several at once. Camera names and IDs are
 * copied from Windows into parallel arrays at creation. The two picker dialogs turn a chosen label
 * back into an index into those arrays or into the type flags. Every reload goes through
 * refreshListView, which refills the shared list in place so the adapter built over it sees the
 * change. Selection mode is tracked by isCheckShow, and deleSelect holds the checked files until
 * the delete button hands them to DeleteLocalUtil.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.freamwork.view.image.ImageActivity;
import com.ralviria.qqy.freamwork.view.wheel.widget.ChangeAddressDialog;
import com.ralviria.qqy.model.CameraFile;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.CameraFileAdapter;
import com.ralviria.qqy.ui.play.LocalPlayActivityNew;
import com.ralviria.qqy.util.DeleteLocalUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumActivity extends BasicActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ImageButton btnBack,btnDelete;
	private TextView txtCancel,txtCameraName,txtFileType,txtCheckAll,txtDelCount;
	private ListView lv_cameraFile;
	private LinearLayout rlDel;
	private AlbumActivity mActivity;
	private ChangeAddressDialog mChangeAddressDialog;
	private Handler handler;
	private CameraFileAdapter adapter;
	/**
	 * The adapter is built over this very list object, so it is only ever cleared and refilled,
	 * never replaced.
	 */
	private List<CameraFile> list = new ArrayList<CameraFile>();
	private boolean isCheckShow,checkAll;
	/**
	 * Parallel arrays: name[i] is the label shown in the camera picker and ID[i] is the device id
	 * used for queries.
	 */
	private String[] name,ID;
    private String type = "";
    private String deviceId =  "";
    /**
     * Labels for the type picker; typeFlags holds the value at the same index, where "0" entries
     * open as photos and "1" entries as recordings in onItemClick.
     */
    private String[] types = {"全部文件", "照片", "录像"};
    private String[] typeFlags = {"", "0", "1"};
    /**
     * Files checked for deletion; contains checks keep out duplicates, and it is emptied on every
     * reload.
     */
    private List<CameraFile> deleSelect = new ArrayList<CameraFile>();
    private LinearLayout rlNoCameraFile;
    private RelativeLayout rl_listCamera;
    private int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// initHandler must run before initView, because the adapter created there receives the
		// handler.
		initValue();
		initHandler();
	    initView();
		    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so views and adapter exist; it also reloads the list after
		// returning from the viewer or player.
		refreshListView(type, deviceId);
	} 
	
	private void initValue() {
		// Opening the album clears the new-file flag held in Windows.
		Windows.hasNewImageOrRecord = false;
		mActivity = this;
		name = new String[Windows.cameraNames.size()];
		ID = new String[Windows.ids.size()];
		// The loop runs to cameraNames' size, so Windows.ids needs at least as many entries for ID
		// to line up with name.
		for (int i = 0; i < Windows.cameraNames.size(); i++) {
			name[i] = Windows.cameraNames.get(i);
			ID[i] = Windows.ids.get(i);
		}
	}
	
	private void refreshListView(String type, String deviceId) {
		// no device chosen: query all known devices as a comma-joined list
		if(deviceId.equals("")){
			// The parameter shadows the field, so the joined list lives only in this call and the
			// field stays empty; for example, ID {"a", "", "b"} yields ",a,b", with a leading
			// comma.
			for(int i = 0;i<ID.length;i++){
				if(ID[i].equals("")){
					continue;
				}else{
					deviceId += ",";
					deviceId += ID[i];
				}
			}
		}
		// Any earlier selection is dropped because the rows it referred to are about to be
		// replaced.
		deleSelect.clear();
		list.clear();
		List<CameraFile> tempList = DbUtil.query(type, deviceId);
		// With no results, both header buttons and the delete bar are hidden and the empty
		// placeholder is shown.
		if (tempList.size() == 0) {
			btnDelete.setVisibility(View.GONE);
			txtCancel.setVisibility(View.GONE);
			rlDel.setVisibility(View.GONE);
			rlNoCameraFile.setVisibility(View.VISIBLE);
		}else {
			
			rlNoCameraFile.setVisibility(View.GONE);
			// Here the delete bar's visibility stands for selection mode, so a reload keeps the
			// header in step with it: Cancel while the bar shows, the delete icon otherwise.
			if(rlDel.getVisibility()==View.VISIBLE){
				btnDelete.setVisibility(View.GONE);
				txtCancel.setVisibility(View.VISIBLE);
			}else {
				btnDelete.setVisibility(View.VISIBLE);
				txtCancel.setVisibility(View.GONE);
			}
			list. addAll(tempList);
		}

		// Called on both branches so the adapter redraws with the refilled list and the current
		// check mode.
		adapter.updateList(isCheckShow);
	}

	private void initView() {
		btnBack=(ImageButton) findViewById(R.id.btn_back);
		btnDelete=(ImageButton) findViewById(R.id.btn_delete);
		txtCancel=(TextView) findViewById(R.id.txt_cancel);
		txtCameraName=(TextView) findViewById(R.id.txt_cameraName);
		txtFileType=(TextView) findViewById(R.id.txt_fileType);
		lv_cameraFile=(ListView) findViewById(R.id.lv_cameraFile);
		rlDel=(LinearLayout) findViewById(R.id.rl_del);
		txtCheckAll=(TextView) findViewById(R.id.txt_checkAll);
		txtDelCount=(TextView) findViewById(R.id.txt_delCount);
		rlNoCameraFile=(LinearLayout) findViewById(R.id.rl_noCameraFile);
		rl_listCamera=(RelativeLayout) findViewById(R.id.rl_listCamera);
		
		
		adapter = new CameraFileAdapter(list, this, false, false, handler);
		lv_cameraFile.setAdapter(adapter);
		
		txtCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		txtCheckAll.setOnClickListener(this);
		txtDelCount.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		txtCameraName.setOnClickListener(this);
		txtFileType.setOnClickListener(this);
		lv_cameraFile.setOnItemClickListener(this);
	} 
	
	private void initHandler() {
		// Handles no message kinds of its own; every message falls to the default case.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what){
					
					default:
						super.handleMessage(msg);
						break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			AlbumActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.btn_delete:
			// The visibility check ignores taps while the icon is hidden, that is, while selection
			// mode is already on.
			if(btnDelete.getVisibility()==View.VISIBLE){
				isCheckShow = true;
				
				// Entering selection mode starts with nothing checked, so the count reads 0 items.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setChecked(false);
				}
				deleSelect.clear();
				
				
				
				txtCancel.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.GONE);
				rlDel.setVisibility(View.VISIBLE);
				txtDelCount.setText("删除(" + deleSelect.size() + "项)");
				
				adapter.updateList(isCheckShow);
			}
			
			break;
		case R.id.txt_cancel:
			if(txtCancel.getVisibility()==View.VISIBLE){
				isCheckShow = false;
				deleSelect.clear();
				txtCancel.setVisibility(View.GONE);
				btnDelete.setVisibility(View.VISIBLE);
				rlDel.setVisibility(View.GONE);
				
				adapter.updateList(isCheckShow);
			}
			
			
			break;
		case R.id.txt_cameraName:
			
			mChangeAddressDialog = new ChangeAddressDialog(this);
			mChangeAddressDialog.setmProvinceDatas(name);
			mChangeAddressDialog.show();
			mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
				@Override
				public void onClick(String province) {
					// getIndex returns 0 when the label is not found, so an unmatched choice
					// selects the first camera.
					deviceId = ID[getIndex(name,province)];
					isCheckShow = false;
					deleSelect.clear();
					txtCancel.setVisibility(View.GONE);
					btnDelete.setVisibility(View.VISIBLE);
					// INVISIBLE rather than VISIBLE lets refreshListView show the delete icon
					// again, since it only tests for VISIBLE.
					rlDel.setVisibility(View.INVISIBLE);
					
					refreshListView(type,deviceId);
					txtCameraName.setText(province);
				} 
			});
			
			break;
		case R.id.txt_fileType:
			mChangeAddressDialog = new ChangeAddressDialog(this);
			mChangeAddressDialog.setmProvinceDatas(types);
			mChangeAddressDialog.show();
			mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
				
				@Override
				public void onClick(String province) {
					// Index 1 of types, for instance, gives flag "0", so only photos are queried.
					type = typeFlags[getIndex(types,province)];
					isCheckShow = false;
					deleSelect.clear();
					txtCancel.setVisibility(View.GONE);
					btnDelete.setVisibility(View.VISIBLE);
					rlDel.setVisibility(View.INVISIBLE);
					refreshListView(type,deviceId); 
					txtFileType.setText(province);
				}
			});
			
			break;
		case R.id.txt_checkAll:
			// Clearing first and checking contains keep each file in deleSelect once, even on
			// repeated taps.
			deleSelect.clear();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setChecked(true);
                if (!deleSelect.contains(list.get(i))) {

                    deleSelect.add(list.get(i));
                }
            }


            txtDelCount.setText("删除(" + deleSelect.size() + "项)");

            adapter.updateList(isCheckShow);
            break;
		case R.id.txt_delCount:
			if(deleSelect.size()!=0){

				// Only the selected files go: the list may be filtered by camera or type, so a
				// full selection is not every stored file.
				if (DeleteLocalUtil.deleteLocalFile(false, deleSelect)) {
					showToast("删除文件成功", Toast.LENGTH_SHORT);
				}
				// refreshListView then clears deleSelect and reloads from the database, whether or
				// not DeleteLocalUtil reported success; isCheckShow is left as it was.
				txtDelCount.setText("删除(" + 0 + "项)");

				refreshListView(type, deviceId);

			}
			
			break;
		}
	}
	
	/**
	 * Builds the photo list handed to ImageActivity: one {"photo": path} object per type "0"
	 * entry, in list order; an exception part way through leaves only the entries added so far.
	 */
	private JSONArray getPics() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getType().equals("0")){
                    JSONObject param = new JSONObject();
                    param.put("photo", list.get(i).getFilePath());
                    jsonArray.put(param);
                }
            }
        } catch (Exception e) {
        }
        return jsonArray;
    }
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraFile cameraFile = list.get(position);  
		if(isCheckShow==false){
		    if (cameraFile.getType().equals("0")) {
                Intent intent = new Intent(mActivity, ImageActivity.class);
                intent.putExtra("url", getPics().toString());
                // 照片在照片列表中的位置（录像不计）
                int photoPos = 0;
                // For example, with rows photo, recording, photo, tapping position 2 counts one
                // earlier photo, so photoPos is 1, the index of that file in the getPics array.
                for (int i = 0; i < position; i++) {
                    if (list.get(i).getType().equals("0")) {
                        photoPos++;
                    }
                }
                intent.putExtra("currPos", "" + photoPos);
                intent.putExtra("downloadPath", "/sdcard/photos");
                startActivity(intent);
            } else if(cameraFile.getType().equals("1")){
                Intent intent = new Intent(mActivity, LocalPlayActivityNew.class);
                intent.putExtra("filepath", cameraFile.getFilePath());
                intent.putExtra("videoTitle", cameraFile.getDevName() + "");
                intent.putExtra("did", cameraFile.getDeviceId());
                intent.putExtra("devName", cameraFile.getDevName());
                startActivity(intent);
            }

		}
		else{
			// In selection mode a tap toggles the row's own check box through the ViewHolder
			// stored as the row's tag, then copies the new state into the file and into
			// deleSelect.
			CameraFileAdapter.ViewHolder viewHodler = (CameraFileAdapter.ViewHolder) view.getTag();

            viewHodler.check_box.toggle();
            cameraFile.setChecked(viewHodler.check_box.isChecked());

            parent.getItemAtPosition(position);

            if (viewHodler.check_box.isChecked()) {
                if (!deleSelect.contains(cameraFile)) {

                    deleSelect.add(cameraFile);
                }
            } else {
                if (deleSelect.contains(cameraFile)) {
                    deleSelect.remove(cameraFile);
                }
            }

            txtDelCount.setText("删除(" + deleSelect.size() + "项)");

            // checkAll becomes true only when every listed file is selected.
            if (deleSelect.size() == list.size()) {
                checkAll = true;
            } else {
                checkAll = false;
            }


        }
		
		
	}
	
    /**
     * Compares trimmed strings and returns the first matching index, or 0 when none matches; both
     * pickers use the result directly as an index into their parallel arrays.
     */
    private int getIndex(String[] data, String str) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].trim().equals(str.trim())) {
                return i;
            }
        }
        return 0;
    }
	
    @Override
	public void onBackPressed() {
		finish();
		AlbumActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_album, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	} 
}
