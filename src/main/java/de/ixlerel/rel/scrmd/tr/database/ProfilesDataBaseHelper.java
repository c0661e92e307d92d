/*
 * Manages a local SQLite database of profiles and installed applications. The Profiles table holds
 * a unique name, a description and a colour stored as text, and the Applications table holds a
 * unique package name and an app name. onCreate builds both tables and inserts a 'default'
 * profile. Each public method opens the database through the helper, runs its statements and
 * closes it before returning, so no connection is held between calls. updateApplicationsTable
 * copies the apps from ThirdPartyApplicationLoader into Applications, skipping package names
 * already stored; the two list methods read rows back into ApplicationInformation and Profile
 * objects.
 */
package de.ixlerel.rel.scrmd.tr.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.ixlerel.rel.scrmd.tr.helperclasses.ApplicationInformation;
import de.ixlerel.rel.scrmd.tr.helperclasses.Profile;
import de.ixlerel.rel.scrmd.tr.helperclasses.ThirdPartyApplicationLoader;

import java.util.ArrayList;
import java.util.List;

public class ProfilesDataBaseHelper extends SQLiteOpenHelper {

	// DB Constants
	public static final String DATABASE_NAME = "profiles.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which has no statements, so existing
	 * databases would keep their old schema.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String PROFILES_TABLE_NAME = "Profiles";
	public static final String APPLICATIONS_TABLE_NAME = "Applications";
	/**
	 * Name is the primary key and UNIQUE, so inserting or renaming to an existing name makes
	 * execSQL throw. Colour is stored as text and parsed back with Integer.valueOf.
	 */
	public static final String PROFILES_TABLE = "CREATE TABLE '"
			+ PROFILES_TABLE_NAME
			+ "' ('name' VARCHAR PRIMARY KEY  NOT NULL  UNIQUE , 'description' VARCHAR, 'color' VARCHAR NOT NULL);";
	public static final String APPLICATIONS_TABLE = "CREATE TABLE '"
			+ APPLICATIONS_TABLE_NAME
			+ "' ('app_packagename' VARCHAR PRIMARY KEY  NOT NULL  UNIQUE , 'app_name' VARCHAR);";
	/**
	 * Kept for ThirdPartyApplicationLoader in updateApplicationsTable.
	 */
	private Context context;

	public ProfilesDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null,DATABASE_VERSION);
		this.context = context;
	}

	// create tables if they doesn't exists
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so the
		// default profile is inserted once; its colour '000000' parses back as 0.
		db.execSQL(PROFILES_TABLE);
		db.execSQL(APPLICATIONS_TABLE);
		// create default profile
		db.execSQL("INSERT INTO Profiles (name, description, color) VALUES ('default','default','000000');");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Runs the given SQL string as is, with no bound arguments, then closes the database.
	 */
	public void exeCommand(String s) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(s);
		db.close();
	}

	public List<ApplicationInformation> getAllApplications() {
		SQLiteDatabase db = this.getReadableDatabase();
		// SELECT * follows the column order of APPLICATIONS_TABLE: index 0 is the package name and
		// index 1 is the app name.
		Cursor c = db.rawQuery("SELECT * FROM Applications;", null);
		List<ApplicationInformation> list = new ArrayList<ApplicationInformation>();
		while (c.moveToNext()) {
			String appName = c.getString(1);
			String appPackageName = c.getString(0);
			ApplicationInformation appInfo = new ApplicationInformation(appName,appPackageName);
			list.add(appInfo);
		}
		c.close();
		db.close();
		return list;
	}

	public void updateApplicationsTable() {
		//Gets all apps
		List<ApplicationInformation> appList = ThirdPartyApplicationLoader.loadAllApplications(context);
		SQLiteDatabase db = this.getWritableDatabase();
		for (ApplicationInformation appInfo : appList) {
			//If last query is 0 the app isn't in the database.
			Cursor c = db.rawQuery("SELECT app_packagename from Applications WHERE app_packagename = ?;", new String[] { String.valueOf(appInfo.getPackageName()) });
			// A count of 0 means the package name is not stored yet. String.valueOf stores null
			// fields as the text "null".
			if (c.getCount() == 0) {
				db.execSQL("INSERT INTO Applications (app_packagename,app_name) VALUES (?,?);", new Object[] { String.valueOf(appInfo.getPackageName()), String.valueOf(appInfo.getApplicationName()) });
			}
			// Each lookup cursor is closed inside the loop, before the next app is checked.
			c.close();
		}
		db.close();
	}
	
	public boolean deleteProfile(String name){
		boolean b = false;
		// Deletes only while more than two profiles exist; with two or fewer it returns false and
		// changes nothing. It returns true even if no row has that name.
		if(this.getAllProfileEntries().size() > 2){
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("DELETE FROM Profiles WHERE name = ?;", new Object[] { String.valueOf(name) });
			db.close();
			b = true;
		}
		return b;
	}
	
	public void updateProfile(String old_name,String new_name, String des,int color){
		SQLiteDatabase db = this.getWritableDatabase();
		// The int colour is stored as its decimal text, for example 255 as "255". Renaming onto
		// another profile's name breaks the UNIQUE constraint and execSQL throws.
		db.execSQL("UPDATE Profiles SET name = ?, description = ?, color = ? WHERE name = ?;", new Object[] { String.valueOf(new_name), String.valueOf(des), String.valueOf(color), String.valueOf(old_name) });
		db.close();
	}
	
	public List<Profile> getAllProfileEntries() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM Profiles;", null);
		List<Profile> result = new ArrayList<Profile>();
		while (c.moveToNext()) {
			// Columns follow PROFILES_TABLE: 0 name, 1 description, 2 colour.
			String name = c.getString(0);
			String des = c.getString(1);
			// Text that is not a decimal integer throws NumberFormatException here.
			int color = Integer.valueOf(c.getString(2));
			
			result.add(new Profile(name, des, color));
		}
		c.close();
		db.close();
		return result;
	}

}
