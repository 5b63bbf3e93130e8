/*
 * Keeps the SDK's local SQLite store: one table of saved login accounts plus four small device
 * tables holding a sign, the sign's creation time, an Android id, and an IMEI with its time.
 * Callers share one instance from getInstance. For each device table, an is-valid check counts its
 * rows, an insert creates a row, and the get and update methods then read or rewrite only the row
 * whose _id is 1. Account user names are lower-cased and then run through SE.DO_ENCRYPT_BASE64
 * before storage, as are passwords without lower-casing, so every lookup by name encodes the
 * lower-cased name the same way before matching. SDK_ACCOUNT carries one row between a Cursor and
 * ContentValues.
 */
package cn.obvifen.sdk.login.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.SE;

import java.util.ArrayList;

/**
 * As an SQLiteOpenHelper, the database file is opened on the first getWritableDatabase call, and
 * onCreate or onUpgrade runs at that point according to DB_VERSION.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String CMGE_DB = "Obvifen_sdk";   //数据库名字
	/**
	 * Raising this number makes onUpgrade run on existing installs, which only re-runs onCreate.
	 */
	private static final int DB_VERSION = 29;             //数据库版本
	/**
	 * Filled lazily by getInstance and then reused for the life of the process.
	 */
	private static DBHelper mInstance = null;
	public static final String TABLE_NAME = "native";     //存储登录帐号信息的表的名字
	public static final String AndroidId_Table = "only_androidid_table";  //AndroidId存储的数据库
	public static final String USERID = "user_id";            //登录接口返回的User_id
	public static final String USERNAME = "user_name";        //用户名
	public static final String PASSWORD = "user_password";    //密码
	public static final String VALID = "is_valid";            //是否为有效账号
	public static final String AUTOLOGIN = "auto_login";      //是否自动登录
	public static final String LASTLOGINTIME = "last_login_time";  //最后登录的时常
	public static final String sOnlyServerKey = "only_server_key";
	public static final String ServerKey_table = "serverkey_table";
	public static final String Table_Sign = "only_mobile_table_new";         //唯一标识
	/**
	 * NumberSig and ANumberSig both name the same "_id" column, so either constant addresses the
	 * primary key of any table here.
	 */
	public static final String NumberSig = "_id";
	public static final String Imkey = "mobile_sign";
	public static final String Mac_timetable = "mac_create_time";
	/**
	 * ctimekey and timekey are the same "ctime" column name, used by both Mac_timetable and
	 * Imei_table.
	 */
	public static final String ctimekey ="ctime";
	public static final String timekey ="ctime";
	public static final String ANumberSig = "_id";
	public static final String AkeySig = "android_id";
	public static final String Imei_table = "imei_table";
	public static final String imeikey = "imei";

	public DBHelper(Context context) {
		super(context, CMGE_DB, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The account table's _id autoincrements, so deleted ids are never reused, and rows are
		// matched by encoded user name rather than by id.
		String sql_create_db =
				"create table if not exists "+TABLE_NAME+" ( " +NumberSig
				+" integer primary key autoincrement , "
				+USERID+" varchar(100),"
				+USERNAME+" varchar(100),"
				+PASSWORD+" varchar(100),"
				+VALID+" integer, "
				+AUTOLOGIN+" integer, "
				+LASTLOGINTIME+" integer);";
		db.execSQL(sql_create_db);
		// The device tables use a plain integer primary key, so an insert that omits _id gets the
		// current maximum plus one, which is 1 in an empty table.
		String sql_create_signtable = "create table if not exists  "+ Table_Sign +"  (  " +
				NumberSig+" integer primary key , "+
				Imkey +" varchar(100) );";
		db.execSQL(sql_create_signtable);
		//创建更新时间
		String mac_ctime_table = "create table if not exists  " + Mac_timetable + "" +
				"  (  " + NumberSig+" integer primary key , "+ ctimekey +" varchar(100) );";
		db.execSQL(mac_ctime_table);
        String sql_create_androidtable = "create table if not exists  "+ AndroidId_Table +" " +
                " (  " + ANumberSig+" integer primary key , "+ AkeySig +" varchar(100) );";
        db.execSQL(sql_create_androidtable);
		String sql_imei_table = "create table if not exists  "+ Imei_table +"  (  "+ NumberSig
				+" integer primary key , "+imeikey +" varchar(100) ," + ctimekey +
				" varchar(100));";
		// Every statement uses "if not exists", so onCreate can run again from onUpgrade without
		// failing; existing tables and their rows are left as they are.
		db.execSQL(sql_imei_table);
	}



	/**
	 * Returns true when Imei_table holds at least one row with any _id, even if row 1 is absent.
	 */
	public boolean isvalidimei() {
		SQLiteDatabase qb = getWritableDatabase();
		Cursor cs = null;
		cs = qb.query(Imei_table, null, null,null,null,null,null);
		int count = cs.getCount();
		cs.close();
		if (count>=1) {
			return true;
		}
		return false;
	}

	//得到存储的IMei 值
	public String getdbimei(){
		SQLiteDatabase qb = getWritableDatabase();
		Cursor cs = null;
		// Only the row with _id 1 is read, and "" is returned both when that row is missing and
		// when reading fails.
		cs = qb.query(Imei_table, null, NumberSig+"=?", new String[]{"1"}, null, null,null);
		if (cs != null) {
			try {
				if(cs.moveToFirst()) {
					return cs.getString(cs.getColumnIndex(imeikey));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}

	/**
	 * Rewrites the imei and ctime of row 1 only. If that row is missing, update matches nothing
	 * and no row is created, so insertImei has to have run first. A null or empty imei makes this
	 * a no-op, while ctime is written unchecked.
	 */
	public void updatedbimei(String imei,String ctime) {
		if (imei!= null && !imei.equals("")) {
			ContentValues value = new ContentValues();
			value.put(imeikey,imei);
			value.put(ctimekey,ctime);
			SQLiteDatabase database = getWritableDatabase();
			try {
				if ( database.update(Imei_table, value,NumberSig+"=?",new String[]{"1"})> 0) {
					Logger.print_red("DBHelper.updatedbimei(...)","update a record");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same row-1 lookup as getdbimei, returning the ctime column instead.
	 */
	public String getimeiCtime(){
		SQLiteDatabase qb = getWritableDatabase();
		Cursor ccs = null;
		ccs = qb.query(Imei_table, null, NumberSig+"=?", new String[]{"1"}, null, null,null);
		if (ccs != null) {
			try {
				if(ccs.moveToFirst()) {
					return ccs.getString(ccs.getColumnIndex(ctimekey));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}
	/**
	 * Both imei and create_time must be non-empty or nothing is written. _id is left for SQLite to
	 * assign, so the first insert into an empty table gets 1, the row the getters read.
	 */
	public void insertImei(int signnumber,String imei,String create_time) {
		if (imei != null && !imei.equals("") && create_time != null && !create_time.equals("")) {
			ContentValues value = new ContentValues();
			value.put(imeikey,imei);
			value.put(ctimekey,create_time);
			SQLiteDatabase database = getWritableDatabase();
			try {
				// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so
				// the log line runs only for a real new row.
				if ( database.insert(Imei_table, null,value)> 0) {
					Logger.e( "DBHelper","DBHelper.imsertImei() - "+value.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}



	/**
	 * True when the sign table has any row at all, regardless of its _id.
	 */
	public boolean isvalidSign() {
        SQLiteDatabase qb = getWritableDatabase();
        Cursor cs = null;
        cs = qb.query(Table_Sign, null, null,null,null,null,null);
        int count = cs.getCount();
        cs.close();
        if (count>=1) {
            return true;
        }
        return false;
    }

	/**
	 * The sign is stored under the caller's _id, and create_time goes into Mac_timetable under the
	 * same _id only after the sign insert succeeds, which keeps the two tables paired. A repeated
	 * signnumber hits the primary key, so insert returns -1 and no time is written either.
	 */
	public void insertMobileSign(int signnumber,String sign,String create_time) {
		if (sign != null && !sign.equals("") && create_time != null && !create_time.equals("")) {
			ContentValues value = new ContentValues();
			value.put(Imkey,sign);
			value.put(NumberSig,signnumber);
			SQLiteDatabase database = getWritableDatabase();
			try {
				if ( database.insert(Table_Sign, null,value)> 0) {
					Logger.e( "DBHelper","DBHelper.insetMobileSign() - "+value.toString());
					ContentValues ctvalue = new ContentValues();
					ctvalue.put(timekey,create_time);
					ctvalue.put(NumberSig,signnumber);
					database.insert(Mac_timetable, null, ctvalue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

    /**
     * Always reads _id 1, so a sign inserted with any other signnumber is not returned here.
     */
    public String getMobileSign() {
        SQLiteDatabase qb = getWritableDatabase();
        Cursor cs = null;
        cs = qb.query(Table_Sign, null, NumberSig+"=?", new String[]{"1"}, null, null,null);
        if (cs != null) {
            try {
                if(cs.moveToFirst()) {
                    return cs.getString(cs.getColumnIndex(Imkey));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Reads the time row paired with sign row 1, or "" if none exists.
     */
    public String getMacCtime() {
        SQLiteDatabase qb = getWritableDatabase();
        Cursor ccs = null;
        ccs = qb.query(Mac_timetable, null, NumberSig+"=?", new String[]{"1"}, null, null,null);
        if (ccs != null) {
            try {
                if(ccs.moveToFirst()) {
                    return ccs.getString(ccs.getColumnIndex(timekey));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }
	
    /**
     * The time in Mac_timetable is updated only when the sign row 1 update changed a row. Both
     * arguments must be non-empty or nothing happens.
     */
    public void updateMobilesign(String sign,String ctime) {
        if (sign != null && !sign.equals("") && ctime != null && !ctime.equals("")) {
            ContentValues value = new ContentValues();
            value.put(Imkey,sign);
            SQLiteDatabase database = getWritableDatabase();
            try {
                if ( database.update(Table_Sign, value,NumberSig+"=?",new String[]{"1"})> 0) {
                    Logger.print_red("DBHelper.updateMobilesign(...)","update a record");
                    ContentValues ctvalue = new ContentValues();
                    ctvalue.put(timekey,ctime);
                    database.update(Mac_timetable, ctvalue, NumberSig+"=?",new String[]{"1"});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
    /*******************androidid 管理*****************************************************************************************************/

    /**
     * 是否已存储本机Id
     */
    public boolean isvalidAndroidId() {
        // True when any Android id row exists, whatever its _id.
        SQLiteDatabase qb = getWritableDatabase();
        Cursor cs = null;
        cs = qb.query(AndroidId_Table, null, null,null,null,null,null);
        int count = cs.getCount();
        cs.close();
        if (count>=1) {
            return true;
        }
        return false;
    }

    /**
     * 存储本机Id密匙
     * @param signnumber 主键id 1
     * @param androidid 需要存储的key值
     * @return 是否插入成功
     */
    public boolean insertAndroidId(int signnumber,String androidid) {
        // Returns true only for a positive new row id. A null or empty id, a duplicate signnumber
        // (insert gives -1) or an exception all give false.
        if (androidid != null && !androidid.equals("")) {
            ContentValues value = new ContentValues();
            value.put(AkeySig,androidid);
            value.put(ANumberSig,signnumber);
            SQLiteDatabase database = getWritableDatabase();
            try {
                if ( database.insert(AndroidId_Table, null,value)> 0) {
                    Logger.e( "DBHelper","DBHelper.insetAndroidId() - "+value.toString());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /*
      得到 存储在数据库的androidId
     */
    public String getAndroidid() {
        // Reads the row with _id 1 and returns "" when it is missing or unreadable.
        SQLiteDatabase qb = getWritableDatabase();
        Cursor cs = null;
        cs = qb.query(AndroidId_Table, null, ANumberSig+"=?", new String[]{"1"}, null, null,null);
        if (cs != null) {
            try {
                if(cs.moveToFirst()) {
                    return cs.getString(cs.getColumnIndex(AkeySig));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * 更新本机id
     * @param androidid  更新需要替换的本机Id
     * @return 是否更新成功
     */
    public boolean updateAndroid(String androidid) {
        // Returns false when row 1 does not exist yet, because update then changes no rows, and it
        // never inserts.
        if (androidid != null && !androidid.equals("")) {
            ContentValues value = new ContentValues();
            value.put(AkeySig,androidid);
            SQLiteDatabase database = getWritableDatabase();
            try {
                if ( database.update(AndroidId_Table, value,ANumberSig+"=?",new String[]{"1"})> 0) {
                    Logger.print_red("DBHelper.updateAndroid(...)","update a record");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /*******************************end*****************************************************************************************************************/

	public static synchronized DBHelper getInstance(Context c) {
		// The method is synchronized on the class, so concurrent first calls still build a single
		// helper. The Context from the first call is the one used, and later arguments are
		// ignored.
		if (mInstance == null) {
			mInstance = new DBHelper(c);
		}
		return mInstance;
	}

	/**
	 * Whatever the old and new versions are, this only creates tables that are missing; existing
	 * columns and data are not migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}


	/************账号管理****************************************************************************************************************/
	public synchronized ArrayList<SDK_ACCOUNT> getAllAccounts() {
		// Returns every account, valid or not, newest last_login_time first. Rows for which the
		// builder returns null are skipped. The account methods are synchronized on this instance.
		ArrayList<SDK_ACCOUNT> accts = new ArrayList<SDK_ACCOUNT>();
		SQLiteDatabase qb = getWritableDatabase();
		Cursor cs = null;
		cs = qb.query(TABLE_NAME, null, null,null,null,null,
				LASTLOGINTIME+" desc");
		if (cs.moveToFirst()) {
			while (!cs.isAfterLast()) {
				SDK_ACCOUNT temp = SDK_ACCOUNT.buildSdkAccountFromCursor(cs);
				if (temp != null) {
					Logger.print_red( "DBHelper.getAllAccounts() - ",temp.toString());
					accts.add(temp);
				}
				cs.moveToNext();
			}
		}
		cs.close();
		return accts;
	}
	/**
	 * 删除本地保存的账号,实际修改为无效
	 * @param username 需要修改的账号
	 * @return 更新的行数，失败返回-1
	 */
	public synchronized int setAccountInvalid(String username) {
		// A soft delete: is_valid is set to 0 on rows matching the encoded lower-cased name, so
		// the account drops out of getAllValidAccounts but getAllAccounts still returns it. The
		// result is the number of rows changed, or -1 for a null or empty name or an exception.
		int i = -1;
		if (username != null && !"".equals(username)) {
			try {
				String encrypted_user_name = SE.DO_ENCRYPT_BASE64(username.toLowerCase());
				SQLiteDatabase database = getWritableDatabase();
				ContentValues cvalue = new ContentValues();
				cvalue.put(VALID, 0);
				i = database.update(TABLE_NAME, cvalue, USERNAME+"=?",
						new String[] { encrypted_user_name });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	/**
	 * @return 获取所有 有效的账号
	 */
	public synchronized ArrayList<SDK_ACCOUNT> getAllValidAccounts() {
		ArrayList<SDK_ACCOUNT> accts = new ArrayList<SDK_ACCOUNT>();
		Cursor cs = null;
		SQLiteDatabase qb = getWritableDatabase();
		// The filter is_valid=1 leaves out accounts marked invalid by setAccountInvalid. The order
		// matches getAllAccounts.
		cs = qb.query(TABLE_NAME, null, VALID+"=1", null, null, null,
				LASTLOGINTIME+" desc");
		if (cs.moveToFirst()) {
			while (!cs.isAfterLast()) {
				SDK_ACCOUNT temp = SDK_ACCOUNT.buildSdkAccountFromCursor(cs);
				if (temp != null)
					accts.add(temp);
				cs.moveToNext();
			}
		}
		cs.close();
		return accts;
	}
	/*
	 * 根据帐号名称获取存储帐号信息
	 */
	public synchronized SDK_ACCOUNT getAccountByName(String username) {
		// Returns null only for a null or empty name. When no row matches, it returns a fresh
		// SDK_ACCOUNT with its defaults (empty strings, valid, auto-login). Unlike
		// buildSdkAccountFromCursor, the decoded password is copied exactly as stored.
		SDK_ACCOUNT account = new SDK_ACCOUNT();
		if (username != null && !"".equals(username)) {
			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(username.toLowerCase());
			Cursor cs = null;
			SQLiteDatabase database = getWritableDatabase();
			cs = database.query(TABLE_NAME, null, USERNAME+"=?",
					new String[] { encrypted_user_name }, null, null, null);
			if (cs != null && cs.moveToFirst()) {
				account.auto_login = cs
						.getInt(cs.getColumnIndex(AUTOLOGIN));
				account.is_valid = cs.getInt(cs.getColumnIndex(VALID));
				account.last_login_time = cs.getLong(cs
						.getColumnIndex(LASTLOGINTIME));
				account.user_id = cs.getString(cs.getColumnIndex(USERID));
				account.user_name = SE.DO_DECRYPT_BASE64(cs.getString(cs
						.getColumnIndex(USERNAME)));
				account.user_password = SE.DO_DECRYPT_BASE64(cs.getString(cs
						.getColumnIndex(PASSWORD)));
			}
			cs.close();
		} else {
			account = null;
		}
		return account;
	}
	/*************
	 * 根据用户名判断是否本地存储此用户名账号 
	 * @param accountinfo SDK_ACCOUNT
	 * @return 是否存在此帐号
	 *******************/
	@SuppressLint("DefaultLocale") 
	public synchronized boolean isAccountPresent(SDK_ACCOUNT accountinfo) {
		boolean res = false;
		// Both branches run the same lookup by encoded lower-cased name. The empty-password branch
		// skips isEmpty, which would otherwise reject the account, so a name saved with no
		// password can still be found.
		if("".equals(accountinfo.user_password))
		{
			String lowStr = accountinfo.user_name.toLowerCase();
			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(lowStr);
			SQLiteDatabase database = getWritableDatabase();
			Cursor cs = database.query(TABLE_NAME, null, USERNAME+"=?",
					new String[] { encrypted_user_name }, null, null, null);
			if (cs.getCount() < 1) {
				res = false;
			} else {
				res = true;
			}
			cs.close();
		}else
		{

			if (accountinfo != null && !accountinfo.isEmpty()) {
				String lowStr = accountinfo.user_name.toLowerCase();
				String encrypted_user_name = SE.DO_ENCRYPT_BASE64(lowStr);
				SQLiteDatabase database = getWritableDatabase();
				Cursor cs = database.query(TABLE_NAME, null, USERNAME+"=?",
						new String[] { encrypted_user_name }, null, null, null);
				if (cs.getCount() < 1) {
					Logger.e("ssssss","false");
					res = false;
				} else {
					Logger.e("ssssss", "true");
					res = true;
				}
				cs.close();
			}
		}

		return res;
	}
	/**
	 * 新插入账号信息
	 * @param acct 需要插入的账号信息
	 * @return 新插入行的id，失败返回-1
	 */
	public synchronized long insertNewAccount(SDK_ACCOUNT acct) {
		// user_name has no unique constraint, so inserting the same name twice creates two rows,
		// and every later lookup by that name matches both.
		long id = -1;
		if (acct != null && !acct.isEmpty()) {
			try {
				SQLiteDatabase database = getWritableDatabase();
				id = database.insert(TABLE_NAME, null, acct.toContentValues());
				if (id > 0) {
					Logger.e( "DBHelper","DBHelper.insertNewAccount() - "+acct.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}
	/**
	 * 更新保存的账号
	 * @param acct 更新的账号
	 * @return 更新条数
	 */
	public synchronized int updateAccount(SDK_ACCOUNT acct) {
		// For a complete account, all columns of rows matching the encoded name are overwritten.
		// Because toContentValues fills last_login_time with the current time when it is 0, such
		// an update also moves the account to the top of the lists.
		int i = -1;
		if (acct != null && !acct.isEmpty()) {
			try {
				String encrypted_user_name = SE.DO_ENCRYPT_BASE64(acct.user_name.toLowerCase());
				SQLiteDatabase database = getWritableDatabase();
				i = database.update(TABLE_NAME, acct.toContentValues(), USERNAME+"=?",
						new String[] { encrypted_user_name });
				if (i > 0) {
					Logger.print_red("DBHelper.updateAccount(...)","update a record");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (acct != null)
		{
			String lowStr = acct.user_name.toLowerCase();
			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(lowStr);
			Log.e("isaccmovetofirst", "isaccmovetofirst" + lowStr);
			SQLiteDatabase database = getWritableDatabase();
			Cursor cs = database.query(TABLE_NAME, null, USERNAME+"=?",
					new String[] { encrypted_user_name }, null, null, null);
			// When the incoming password is empty and a row exists, the stored password is decoded
			// back into acct, so the update below does not overwrite it with an encoded empty
			// string. For example, an update for "Bob" with password "" keeps whatever password
			// "bob" already had.
			if(cs.moveToFirst() && "".equals(acct.user_password))
			{
				int oldpassPosition = cs.getColumnIndex(PASSWORD);
				String oldpass = cs.getString(oldpassPosition);
				oldpass = SE.DO_DECRYPT_BASE64(oldpass);
				Log.e("oldpass","oldpass");
				acct.user_password = oldpass;
			}
			cs.close();
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				i = db.update(TABLE_NAME, acct.toContentValues(), USERNAME+"=?",
						new String[] { encrypted_user_name });
				if (i > 0) {
					Logger.print_red("DBHelper.updateAccount(...)","update a record");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return i;
	}
	/*************
	 * 根据用户名删除本地存储的账号
	 * @param username 账号
	 * @return 是否删除成功
	 *******************/
	public synchronized boolean deleteAccountByUsername(String username) {
		// A hard delete of every row matching the encoded lower-cased name. It returns false for a
		// null or empty name or when no row matched.
		boolean res = true;
		if (username != null && !"".equals(username)) {
			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(username.toLowerCase());
			SQLiteDatabase db = this.getWritableDatabase();
			int i = db.delete(TABLE_NAME, USERNAME+"=?", 
					new String[] { encrypted_user_name });
			if (i <= 0) {
				res = false;
			}
		} else {
			res = false;
		}
		return res;
	}
	/*************
	 * 清空账号列表账号 
	 * @return 是否删除成功
	 *******************/
	public synchronized boolean deleteAllAccounts() {
		// Returns false when the table was already empty, because delete then reports 0 rows.
		boolean res = true;
		SQLiteDatabase db = this.getWritableDatabase();
		int i = db.delete(TABLE_NAME, null, null);
		if (i <= 0) {
			res = false;
		}
		return res;
	}
	/******************************************实体********************************************************************************/
	public static class SDK_ACCOUNT {
		public String user_id="";
		public String user_name="";
		public String user_password="";
		/**
		 * New accounts start valid and set to auto-login unless the caller changes these.
		 */
		public int is_valid = 1;
		public int auto_login = 1;
		/**
		 * 0 means "not set", and toContentValues replaces it with the current time.
		 */
		public long last_login_time = 0;

		/**
		 * _id is omitted, so inserts get a new autoincrement id and updates leave the existing one
		 * alone. The name is lower-cased before encoding, but the password keeps its case.
		 */
		public ContentValues toContentValues() {
			ContentValues value = new ContentValues();
			value.put(USERID, user_id);
			value.put(USERNAME, SE.DO_ENCRYPT_BASE64(user_name.toLowerCase()));
			value.put(PASSWORD, SE.DO_ENCRYPT_BASE64(user_password));
			value.put(VALID, is_valid);
			value.put(AUTOLOGIN, auto_login);
			// An unset time becomes System.currentTimeMillis(), so a freshly saved account sorts
			// first in the descending lists.
			if (last_login_time == 0) {
				value.put(LASTLOGINTIME, System.currentTimeMillis());
			} else {
				value.put(LASTLOGINTIME, last_login_time);
			}
			return value;
		}

		/**
		 * Reads the cursor's current row and returns null when the cursor is null or already past
		 * the last row, so callers must position it first with moveToFirst or moveToNext.
		 */
		public static SDK_ACCOUNT buildSdkAccountFromCursor(Cursor cursor) {
			SDK_ACCOUNT acct = null;
			if (cursor != null && !cursor.isAfterLast()) {
				acct = new SDK_ACCOUNT();
				acct.user_id = cursor.getString(cursor.getColumnIndex(USERID));

				acct.user_name = SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(USERNAME)));
				acct.user_password = SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(PASSWORD)));

				// A decoded password whose trimmed text is "null" is turned into "", so it is
				// treated like a missing password by isEmpty.
				if(acct.user_password.trim().equals("null"))
				{
					acct.user_password="";
				}

				acct.is_valid = cursor.getInt(cursor.getColumnIndex(VALID));
				acct.auto_login = cursor.getInt(cursor.getColumnIndex(AUTOLOGIN));
				acct.last_login_time = cursor.getLong(cursor.getColumnIndex(LASTLOGINTIME));
			}
			return acct;
		}

		@Override
		public String toString() {
			// The password is masked so logged accounts do not print it.
			return "user_id=" + user_id + " user_name=" + user_name + " user_password=******"
			+ " auto_login=" + auto_login + " is_valid=" 
			+ is_valid + " last_login_time=" + last_login_time+"\n";
		}

		/**
		 * An account without a password counts as empty, which is why isAccountPresent and
		 * updateAccount handle the empty-password case on separate paths.
		 */
		public boolean isEmpty() {
			return "".equals(user_name) || "".equals(user_password);
		}
	}
}
