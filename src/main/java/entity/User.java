/*
 * A plain user record. UserHandler stores only userID, name, type and fcmtoken.
 */
package entity;

public class User {
	public String userID;
	public String name;
	public int type=0;
	public String fcmtoken;
	public String country;
	public String timeZone;
	public int group;
	public String livingIn;
	public String about;
	public int appVer;
	public int mWidthPixels;
	public int mHeightPixels;
	public int sizeInchx10;
}
