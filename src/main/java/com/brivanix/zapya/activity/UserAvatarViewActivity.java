/*
 * Shows a profile's avatar images in a swipeable gallery with a "current/total" title. setvalues
 * copies the avatar URLs from the "profile" extra, resets an "index" extra that is past the end to
 * 0, and selects that item. The adapter loads each URL into a NetworkImageView, and every
 * selection change rewrites the title.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.DmGalleryView;
import com.google.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class UserAvatarViewActivity extends DmBaseActivity implements
		AdapterView.OnItemSelectedListener {

	private DmGalleryView avatarGallery;
	private List<String> avatars;
	private int curIndex;
	private TextView avatarCount;
	private AvatarAdapter avatarAdapter;
	private View mBackView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_avatar_set);
		initializeComponents();
		setvalues();
	}

	private void initializeComponents() {
		avatarCount = (TextView) findViewById(R.id.title);
		avatarGallery = (DmGalleryView) findViewById(R.id.avatar);
		avatarGallery.setOnItemSelectedListener(this);
		mBackView = findViewById(R.id.back);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserAvatarViewActivity.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setvalues() {
		DmProfile dp;
		dp = getIntent().getParcelableExtra("profile");
		curIndex = getIntent().getIntExtra("index", 0);
		avatars = new ArrayList<String>();
		avatars.addAll(dp.getAvatars());
		// An index equal to or past the list size falls back to the first avatar; with 3 avatars,
		// index 3 becomes 0.
		if (curIndex >= avatars.size()) {
			curIndex = 0;
		}
		avatarAdapter = new AvatarAdapter(getApplicationContext());
		avatarGallery.setAdapter(avatarAdapter);
		avatarGallery.setSelection(curIndex);

	}

	class AvatarAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AvatarAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return avatars.size();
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

			NetworkImageView avatarImage = null;
			// Reuses recycled rows: the NetworkImageView is stored as the row's tag on first
			// inflate and read back from the tag afterwards, so no findViewById runs per bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_avatar_set_item,
						null);
				avatarImage = (NetworkImageView) convertView
						.findViewById(R.id.item_view);

				convertView.setTag(avatarImage);
			} else {
				avatarImage = (NetworkImageView) convertView.getTag();
			}
			avatarImage.setImageUrl(avatars.get(position));

			return convertView;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Shows the 1-based position over the total, so position 2 of 5 avatars reads "3/5".
		avatarCount.setText(new StringBuilder("").append(position + 1)
				.append("/").append(avatars.size()).toString());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
