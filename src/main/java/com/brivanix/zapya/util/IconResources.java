/*
 * Maps a category number from 0 to 4 to drawable resource ids through a lazily created singleton.
 * getTypeIcon and pickIcon clamp out-of-range categories to 0. For category 2, pickIcon either
 * returns a fixed CD icon or rotates randomly through five CD icons, remembering the last pick in
 * instance state that every caller shares.
 */
package com.brivanix.zapya.util;

import com.brivanix.zapya.R;

import java.util.Random;

public class IconResources {
	private static IconResources gInstance;
	private int[] folderIcons = new int[5];
	private int[] cdIcons = new int[9];

	/**
	 * Index of the CD icon chosen by the previous random pick; -1 means none yet, so the first
	 * pick may be any of the five.
	 */
	private int lastCdIndex = -1;
	private Random rand = new Random();

	private IconResources() {
		folderIcons[0] = R.drawable.zapya_folder_doc;// doc
		folderIcons[1] = R.drawable.zapya_home_photo_box_72_default;
		folderIcons[2] = R.drawable.zapya_home_cd_box_72_default;
		folderIcons[3] = R.drawable.zapya_home_video_box_72_default;
		folderIcons[4] = R.drawable.zapya_home_app_box_72_default;

		cdIcons[0] = R.drawable.cd_box_default_21;
		cdIcons[1] = R.drawable.cd_box_default_22;
		cdIcons[2] = R.drawable.cd_box_default_23;
		cdIcons[3] = R.drawable.cd_box_default_24;
		cdIcons[4] = R.drawable.cd_box_default_25;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static IconResources getInstance() {
		if (gInstance == null) {
			gInstance = new IconResources();
		}
		return gInstance;
	}

	public int getTypeIcon(int category) {
		int icon = R.drawable.kuaina_common_data_document;
		if (category < 0 || category > 4) {
			category = 0;
		}
		switch (category) {
		case 1:
			icon = R.drawable.kuaina_common_data_photo;
			break;
		case 2:
			icon = R.drawable.kuaina_common_data_music;
			break;
		case 3:
			icon = R.drawable.kuaina_common_data_video;
			break;
		case 4:
			icon = R.drawable.kuaina_common_data_app;
			break;
		case 0:
		default:
			icon = R.drawable.kuaina_common_data_document;
			break;
		}

		return icon;
	}

	public int getIcon(int type) {
		return pickIcon(type, false);
	}

	public int pickIcon(int type, boolean cd) {
		// Any type outside 0..4 falls back to 0, so it gets the same icon as type 0.
		if (type < 0 || type > 4) {
			type = 0;
		}
		int icon;
		if (type != 2) {
			icon = folderIcons[type];
		} else if (cd) {
			icon = cdIcons[0];
		} else {
			// 随机选取一个与上次不同的图标
			int next = rand.nextInt(5);
			while (next == lastCdIndex) {
				next = rand.nextInt(5);
			}
			lastCdIndex = next;
			icon = cdIcons[next];
		}
		return icon;
	}

}
