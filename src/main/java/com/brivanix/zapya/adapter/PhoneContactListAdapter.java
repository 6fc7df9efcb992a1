/*
 * Lists phone contacts as UserCard rows. Contacts with an account get a follow button, and
 * contacts without one get a button that opens an SMS invitation. Rows can be split into two
 * headed groups: the first header is at row 0, and a second is at groupPosition when groupCount is
 * 2. The follow and invite click listeners call back into this adapter for its activity and items.
 */
package com.brivanix.zapya.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.object.DmUser;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.user.RelationManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.UserCard;

import java.util.List;

public class PhoneContactListAdapter extends BaseAdapter {


	private LayoutInflater factory;
	List<SnsFriend> list;
	Activity context;
	Cursor cursor;
	/**
	 * Picks the row-0 header: the add group when true, the invite group otherwise.
	 */
	private boolean isHasFriends;
	/**
	 * Only the value 2 turns on the second header.
	 */
	private int groupCount;
	private int groupPosition;

	public PhoneContactListAdapter(Activity context, List<SnsFriend> list, int groupCount, int groupPosition,
			boolean isHasFriends) {
		super();
		this.context = context;
		factory = LayoutInflater.from(context);
		this.list = list;
		this.isHasFriends = isHasFriends;
		this.groupCount = groupCount;
		this.groupPosition = groupPosition;
	}

	/**
	 * One ungrouped list, headed as the invite group.
	 */
	public PhoneContactListAdapter(Activity context, List<SnsFriend> list) {
		this(context, list, 1, 0, false);
	}

	/**
	 * Replaces the list and keeps the grouping. Does not notify.
	 */
	public void setList(List<SnsFriend> list) {
		setList(list, groupCount, groupPosition, isHasFriends);
	}

	public void setList(List<SnsFriend> list, int groupCount, int groupPosition, boolean isHasFriends) {
		this.list = list;
		this.groupCount = groupCount;
		this.groupPosition = groupPosition;
		this.isHasFriends = isHasFriends;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SnsFriend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = factory.inflate(R.layout.dana_list_item_layout, null);
		}
		UserCard card = (UserCard) convertView;

		// Every row is reset to the default state before binding, so headers and hidden views from
		// a recycled row do not carry over.
		showNormal(card, position);

		card.title.setText(getItem(position).name);
		if (position == 0) {
			if (isHasFriends) {
				card.group.setText(R.string.group_add);
			} else {
				card.group.setText(R.string.group_invite);
			}
			card.group.setVisibility(View.VISIBLE);
		}
		// For example, with groupCount 2, groupPosition 3 and isHasFriends true, row 0 shows the
		// add header and row 3 the invite header.
		if (groupCount == 2 && position == groupPosition) {
			card.group.setVisibility(View.VISIBLE);
			card.group.setText(R.string.group_invite);
		}

		return convertView;
	}

	private void showNormal(UserCard card, int position) {
		card.group.setVisibility(View.GONE);
		card.middle.setVisibility(View.VISIBLE);
		card.genderView.setVisibility(View.VISIBLE);
		card.signature.setVisibility(View.VISIBLE);

		String zapyaId = getItem(position).zapyaId;
		if (!TextUtils.isEmpty(zapyaId)) {
			card.setUser(new DmUser(zapyaId, getItem(position).name), 0, true);
			card.loadPhoneContact();
			// A contact already followed loses its click listener, and unless the follow is mutual
			// its button shows the follow text with no icons.
			if (RelationManager.getInstance().isFollowing(zapyaId)) {
				card.followBtn.setOnClickListener(null);
				if (!RelationManager.getInstance().isMutualFollow(zapyaId)) {
					card.followBtn.setText(R.string.follow);
					card.followBtn.setCompoundDrawables(null, null, null, null);
				}
			} else {
				card.followBtn.setTag(zapyaId);
				card.followBtn.setOnClickListener(new PhoneContactFollowClickListener(this, zapyaId));
			}
		} else {
			// contact without an account: offer an invitation instead
			card.middle.setVisibility(View.GONE);
			card.genderView.setVisibility(View.GONE);
			card.followBtn.setTextColor(Color.parseColor("#ffffff"));
			card.followBtn.setText(R.string.invite_friend);
			// The invite button gets white text on the invite background, and the avatar falls
			// back to the default image because such a contact has no picture URL.
			card.followBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_invite_bg));

			card.signature.setVisibility(View.GONE);

			card.icon.setDefaultImageResId(R.drawable.nana_my_avatar_default_82);
			card.icon.setImageUrl(null);

			card.followBtn.setTag(getItem(position));
			// The listener keeps only the position and reads the contact when clicked.
			card.followBtn.setOnClickListener(new PhoneContactInviteClickListener(this, position));

			card.followBtn.setCompoundDrawables(null, null, null, null);
		}

	}

	final void goInvite(SnsFriend invite) {
		String number = invite == null ? null : invite.phone;
		// Sends only for a contact without an account whose phone number is digits with an
		// optional leading plus: "+12345" passes, "123-45" does not.
		if (invite != null && TextUtils.isEmpty(invite.zapyaId) && number.matches("\\+?\\d+")) {
			StringBuilder sb = new StringBuilder();
			sb.append(context.getString(R.string.sms_invite_download_head));
			sb.append(context.getString(R.string.sms_invite_download_url_ios));
			String message = sb.toString();
			Uri smsToUri = Uri.parse("smsto:" + number);
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, with
			// the message prefilled through the sms_body extra.
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", message);
			context.startActivity(intent);
		}
	}
}
