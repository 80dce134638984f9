/*
 * Shows a tree of user accounts as a flat, indented list kept in the shared Application.deviceList
 * and Application.devicesById, so the tree and its expanded rows survive between visits to this
 * screen. On each row, state is the depth used for indentation and count is 1 when the row is
 * expanded. Tapping a collapsed row fetches its sub-users through loadUserDevices, and onResponse
 * splices the reply into the list. Tapping an expanded row removes its deeper rows through
 * collapseChildren.
 */
package com.fw.xc.xkhl.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.model.DeviceEntry;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity implements ApiRequest.ResponseListener {

	private ImageButton	backButton;
	private ListView	userList;
	private UserAdapter adapter;
		
	/**
	 * Handles replies to request id 0, the id loadUserDevices uses. The first entry of userList is
	 * the user that was asked for, so it is marked expanded and the rest start collapsed. Depth is
	 * 0 for the original login user, one more than the parent's depth when the parent is already
	 * in devicesById, and 1 otherwise.
	 */
	@Override
	public void onResponse(String method, int id, String response) {
		if (id == 0 && !TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("state") == 0 && json.getInt("userState") == 0) {
					List<DeviceEntry> users = new ArrayList<DeviceEntry>();
					JSONArray array = json.getJSONArray("userList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						DeviceEntry entry = new DeviceEntry();
                        if (i==0) {
                            entry.count = 1;
                        } else {
                            entry.count = 0;
                        }
						entry.id = object.getInt("userID");
						entry.name = object.getString("userName");
						entry.parentId = object.getInt("parentID");
						entry.imei = object.getString("loginName");
						if (object.getInt("userID") == AppSettings.getInstance(this).getOuserId()) {
							entry.state = 0;
						} else {
							if (Application.devicesById.containsKey(entry.parentId)) {
								entry.state = Application.devicesById.get(entry.parentId).state+1;
							} else {
								entry.state = 1; 
							}
						}						
						users.add(entry);
						Application.devicesById.put(entry.id, entry);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {								
								adapter.notifyDataSetChanged();
							}
						});
					}
					
					// The row whose id matches the first returned entry is replaced by the whole
					// reply, itself first and its children after. For example, [A, B, C] with the
					// reply [B, B1, B2] for B becomes [A, B, B1, B2, C]. If no row matches, the
					// list is left unchanged.
					if (Application.deviceList.size()!=0) {
						for (int i = 0; i < Application.deviceList.size(); i++) {
							// 进行了匹配,是点击子元素
							if (Application.deviceList.get(i).id == users.get(0).id) {
								if (i != Application.deviceList.size() - 1) {
									Application.deviceList.remove(i);
									Application.deviceList.addAll(i, users);
								}else {
									Application.deviceList.remove(i);
									Application.deviceList.addAll(users);
								}
								
								adapter.notifyDataSetChanged();
								return;
							}
						}
					} else {
						// An empty list means this is the first load, so the reply becomes the
						// whole tree.
						Application.deviceList.addAll(users);
						adapter.notifyDataSetChanged();
					}
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_list);

		backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		userList = (ListView) findViewById(R.id.userList);
		adapter = new UserAdapter(this);
		userList.setAdapter(adapter);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果该用户已经展开了,点击之后应该隐藏下级用户.
                if (Application.deviceList.get(position).count == 1) {
                    Application.deviceList.get(position).count=0;
                    Application.devicesById.get(Application.deviceList.get(position).id).count = 0;
                    collapseChildren(position);
                    adapter.notifyDataSetChanged();
                }else {
                    // The row is replaced and expanded only when onResponse finds it as the first
                    // entry of the reply.
                    loadUserDevices(Application.deviceList.get(position).id);
                }
			}
		});
		userList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored id is what getView compares against to draw the selected mark.
				AppSettings.getInstance(UserListActivity.this).setUserId(Application.deviceList.get(position).id);
				adapter.notifyDataSetChanged();
				finish();
				return true;
			}
		});

		// The tree is rebuilt from the original login user only when the shared data is missing or
		// empty, and that user is then made the selected one. Otherwise the earlier tree, with its
		// expanded rows, is shown again.
		if (Application.devicesById == null || Application.devicesById.size() == 0
				|| Application.deviceList == null || Application.deviceList.size() == 0) {
			loadUserDevices(AppSettings.getInstance(this).getOuserId());
			AppSettings.getInstance(this).setUserId(AppSettings.getInstance(this).getOuserId());
		}
	}

    /**
     * 进行二级联动的部分
     * @param position 该账户在集合中的位置
     */
    private void collapseChildren(int position) {
        // Each removal shifts the next row into the same index, so the index stays fixed.
        for (int i = position+1; (i < Application.deviceList.size()&&Application.deviceList.get(i).state>Application.deviceList.get(position).state); ) {
            // For example, collapsing B in [A0, B1, B1a2, B1b2, C1] removes B1a and B1b, then
            // stops at C1 because its depth is not greater than B's.
            Application.deviceList.remove(i);
        }
    }

    /**
     * Rows are read straight from Application.deviceList, so each change to that list needs a
     * notifyDataSetChanged call before the rows follow it.
     */
    private class UserAdapter extends BaseAdapter {
		private Context context;

		public UserAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return Application.deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View itemView = null;

			// A row view is inflated only when none is recycled, and its child views are cached in
			// a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				itemView = LayoutInflater.from(context).inflate(R.layout.device_item, parent, false);

				holder.arrowIcon = (ImageView) itemView.findViewById(R.id.arrow);
				holder.selectIcon = (ImageView) itemView.findViewById(R.id.isSelect);
				holder.nameText = (TextView) itemView.findViewById(R.id.name);

				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (ViewHolder) itemView.getTag();
			}
			// The arrow is indented by depth in pixels, so a row at state 2 shifts 100 pixels.
			holder.arrowIcon.setPadding(
					(Application.deviceList.get(position).state) * 50,
					holder.arrowIcon.getPaddingTop(),
					holder.arrowIcon.getPaddingRight(),
					holder.arrowIcon.getPaddingBottom()
			);
			if (Application.deviceList.get(position).count == 1) {
				holder.arrowIcon.setImageResource(R.drawable.group_arrow_down);
			}else {
				holder.arrowIcon.setImageResource(R.drawable.group_arrow);
			}
			if (Application.deviceList.get(position).id == AppSettings.getInstance(UserListActivity.this)
					.getUserId()) {
				holder.selectIcon.setImageResource(R.drawable.selected);
			} else {
				holder.selectIcon.setImageResource(R.drawable.unselected);
			}
			holder.nameText.setText(Application.deviceList.get(position).name);
			return itemView;
		}
	}

	class ViewHolder {
		ImageView arrowIcon;
		ImageView selectIcon;
		TextView nameText;
	}

	/**
	 * Every user fetch uses request id 0, the only id onResponse accepts.
	 */
	private void loadUserDevices(int userId) {
		ApiRequest apiRequest = new ApiRequest(this, 0, true, "GetUserDevices");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		apiRequest.setResponseListener(this);
		apiRequest.execute(params);
	}
}
