/*
 * Reads social-group data from the database named SocialGroupsDB through the inherited open
 * connection and returns each result as a Cursor, which the caller must step through and close.
 * The two group queries add per-group counts of photo albums, news, events and document folders.
 * Each other query filters one child table by a single group, album or folder ID.
 */
package com.galbenix.webservice.groupsdb;

import android.database.Cursor;

import com.galbenix.webservice.DatabaseHelper;

public class SocialGroupsDatabaseHelper extends DatabaseHelper{

	@Override
	public String getDatabaseName() {
		return "SocialGroupsDB";
	}
	
	/**
	 * Each correlated count(0) subquery counts the rows of one child table whose SocialGroupID
	 * equals the current group's. A group with no albums therefore gets photos = 0, not null.
	 */
	public Cursor getSocialGroups(){
		String sql = "select *, (select count(0) from SocialGroupPhotoAlbums where SocialGroupPhotoAlbums.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as photos, (select count(0) from SocialGroupNews where SocialGroupNews.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as news, (select count(0) from SocialGroupEvents where SocialGroupEvents.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as events, (select count(0) from SocialGroupDocumentFolders where SocialGroupDocumentFolders.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as folders from SocialGroups";
		Cursor mCursor = getOpenDB().rawQuery(sql, null);
		return mCursor;
	}
	
	/**
	 * groupID is a comma-separated list of IDs. For "3, 7", the split and trim give ["3","7"],
	 * which are bound to "?,?", so no ID text is spliced into the SQL. A trailing comma is dropped
	 * by split.
	 */
	public Cursor getSocialGroup(String groupID ) {
		String[] ids = groupID.split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		String sql = "select *, (select count(0) from SocialGroupPhotoAlbums where SocialGroupPhotoAlbums.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as photos, (select count(0) from SocialGroupNews where SocialGroupNews.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as news, (select count(0) from SocialGroupEvents where SocialGroupEvents.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as events, (select count(0) from SocialGroupDocumentFolders where SocialGroupDocumentFolders.SocialGroupID=SocialGroups.SocialGroupID)"
				+ " as folders from SocialGroups where SocialGroupID IN (" + buildPlaceholders(ids.length) + ")";
		Cursor mCursor = getOpenDB().rawQuery(sql, ids);
		return mCursor;
	}

	/**
	 * Builds count question marks joined by commas, one for each ID bound in getSocialGroup; for
	 * example, 3 gives "?,?,?".
	 */
	private static String buildPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	

	public Cursor getSocialGroupAlbums(int groupID ) {
		Cursor mCursor = getOpenDB().query("SocialGroupPhotoAlbums", null, "SocialGroupID=?", new String[] { String.valueOf(groupID) },
				null, null, null, null);
		return mCursor;
	}
	
	public Cursor getSocialGroupPhotos(int albumID ) {
		// Order is quoted because it is an SQL keyword; unquoted, it would break the ORDER BY
		// clause.
		Cursor mCursor = getOpenDB().query("SocialGroupPhotos", null, "AlbumID=?", new String[] { String.valueOf(albumID) },
				null, null, "\"Order\"", null);
		return mCursor;
	}
	
	public Cursor getSocialGroupFolders(int groupID ) {
		Cursor mCursor = getOpenDB().query("SocialGroupDocumentFolders", null, "SocialGroupID=?", new String[] { String.valueOf(groupID) },
				null, null, null, null);
		return mCursor;
	}
		
	public Cursor getSocialGroupDocuments(int folderID ) {
		Cursor mCursor = getOpenDB().query("SocialGroupDocuments", null, "FolderID=?", new String[] { String.valueOf(folderID) },
				null, null, null, null);
		return mCursor;
	}
	
	
	public Cursor getSocialGroupNews(int groupID ) {
		Cursor mCursor = getOpenDB().query("SocialGroupNews", null, "SocialGroupID=?", new String[] { String.valueOf(groupID) },
				null, null, null, null);
		return mCursor;
	}
	
	public Cursor getSocialGroupEvents(int groupID ) {
		Cursor mCursor = getOpenDB().query("SocialGroupEvents", null, "SocialGroupID=?", new String[] { String.valueOf(groupID) },
				null, null, null, null);
		return mCursor;
	}
}
