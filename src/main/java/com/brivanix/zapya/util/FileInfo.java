/*
 * Public fields describing one file: names, ids, path, size, modification time, album id and
 * artist.
 */
package com.brivanix.zapya.util;

public class FileInfo {

	public String title;
	public long id;
	public long size;
	public String displayName;
	public String path;
	public long dateModified;
	public long albumId;
	public String artist;

}
