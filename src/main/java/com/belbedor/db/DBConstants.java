/*
 * Defines the SQLite database file name and version and, for each of eight tables, the table name,
 * its column names and a CREATE TABLE statement built by concatenating those names. DBHelper runs
 * the statements when the database is first created and drops the tables by these names on an
 * upgrade, so queries should use these same constants rather than literal column names.
 */
package com.belbedor.db;

public class DBConstants
{
	
	/**
	 * File name passed to SQLiteOpenHelper, which keeps the database under this name in the app's
	 * private databases directory.
	 */
	public static final String DATABASE_NAME = "fitnessbandapp.db";
	/**
	 * Raising this number makes DBHelper.onUpgrade drop every table and recreate it empty on the
	 * next open, so stored user, step, sleep and diet rows are lost.
	 */
	public static final int DATABASE_VERSION = 10;
	
	/***************************
	 user info
	 ***************************/
	public static final String TB_USER="user";
	/**
	 * Every user column, including weight, height and level, is declared varchar(800); SQLite
	 * gives these TEXT affinity and does not enforce the length, so numbers come back as strings.
	 */
	public static final String U_ID="id"; 
	public static final String U_USER_ID="user_id";
	public static final String U_NAME="name";
	public static final String U_PASSWORD="password";
	public static final String U_MOBILE="mobile";
	public static final String U_EMAIL="email";
	public static final String U_AGERANGE="agerange";
	public static final String U_WEIGHT="weight";
	public static final String U_HEIGHT="height";
	public static final String U_SEX="sex";
	public static final String U_STATUS="status";
	public static final String U_LEVEL="level";
	public static final String U_DEVICE_ID="device_id";
	public static final String U_TOKEN="token";
	public static final String U_REMARK="remark";
	public static final String U_CREATE_USER="create_user";
	public static final String U_CREATE_TIME="create_time";
	public static final String U_LAST_UPDATE_USER="last_update_user";
	public static final String U_LAST_UPDATE_TIME="last_update_time";
	public static final String U_STEPDISTANCE="stepdistance";
	public static final String U_LOGO="logo";
	 /**
	  * Unlike the other seven statements this one has no IF NOT EXISTS, so running it against a
	  * database that already has a user table throws; it may only run when the table is absent, as
	  * in onCreate on a new file.
	  */
	 public static final String CREATE_TB_USER="create table user ( "
		      + U_ID+"  varchar(800)  " 
		      + ","+U_USER_ID+"  varchar(800)  " 
		      + ","+U_NAME+"  varchar(800)  "
		      + ","+U_PASSWORD+"  varchar(800)  " 
		      + ","+U_MOBILE+"  varchar(800)  "
		      + ","+U_EMAIL+"  varchar(800)  "
		      + ","+U_AGERANGE+"  varchar(800)  "
		      + ","+U_WEIGHT+"  varchar(800)  "
		      + ","+U_HEIGHT+"  varchar(800)  "
		      + ","+U_SEX+"  varchar(800)  "
		      + ","+U_STATUS+"  varchar(800)  "
		      + ","+U_LEVEL+"  varchar(800)  "
		      + ","+U_DEVICE_ID+"  varchar(800)  "
		      + ","+U_TOKEN+"  varchar(800)  "
		      + ","+U_REMARK+"  varchar(800)  "
		      + ","+U_CREATE_USER+"  varchar(800)  "
		      + ","+U_CREATE_TIME+"  varchar(800)  "
		      + ","+U_LAST_UPDATE_USER+"  varchar(800)  "
		      + ","+U_LAST_UPDATE_TIME+"  varchar(800)  "
		      + ","+U_STEPDISTANCE+"  varchar(800)  "
		      + ","+U_LOGO+"  varchar(800)  "
		      + " ) ";
	 
	 
	 /***************************
	  step item
	  ***************************/ 
	 
	 
	 public static final String	TB_STEP_ITEM="step_item";
	 /**
	  * The id columns here and in the other tables are plain text with no primary key or unique
	  * constraint, so inserting the same id twice keeps both rows.
	  */
	 public static final String	ST_ID="id";
	 public static final String	ST_USER="user";
	 /**
	  * item_date is declared timestamp, which SQLite maps to NUMERIC affinity, so the stored value
	  * keeps whatever form the inserting code supplies.
	  */
	 public static final String ST_ITEM_DATE="item_date";
	 public static final String ST_HOUR="hour";
	 public static final String ST_STEP_COUNT="step_count";
	 /**
	  * SQLite has no boolean type; a boolean column gets NUMERIC affinity, so flags are stored and
	  * read back as numbers, typically 1 and 0.
	  */
	 public static final String ST_IS_UPLOAD="is_upload";
	 /**
	  * The constant is ST_CALORIES but the column is calorie and typed text, whereas diet_item
	  * keeps calories_count as integer; sums over it need a cast.
	  */
	 public static final String ST_CALORIES="calorie";
	 /**
	  * DEFAULT CURRENT_TIMESTAMP fills a UTC text value of the form YYYY-MM-DD HH:MM:SS only when
	  * an insert omits the column; updates leave last_updated_time unchanged unless it is set
	  * explicitly.
	  */
	 public static final String ST_CREATE_TIME="create_time";
	 public static final String ST_LAST_UPDATED_TIME="last_updated_time";
	 /**
	  * Concatenation gives create table if not exists step_item ( id text ,user text ,... ) with
	  * extra spaces, which SQLite ignores.
	  */
	 public static final String CREATE_TB_STEP_ITEM="create table if not exists  " 
			    + TB_STEP_ITEM+" ( "
			    + ST_ID+" "+" text "+" " 
			    + ","+ST_USER+" "+" text "+" " 
			    + ","+ST_ITEM_DATE+" "+" timestamp "+" "
			    + ","+ST_HOUR+" "+" integer "+" "
			    + ","+ST_STEP_COUNT+" "+" integer "+" "
			    + ","+ST_IS_UPLOAD+" "+" boolean "+" "
			    + ","+ST_CALORIES+" "+" text "+" "
			    + ","+ST_CREATE_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+ST_LAST_UPDATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + " ) "; 
	
	 /***************************
	  sleep_item
	  ***************************/ 
	 public static final String TB_SLEEP_ITEM="sleep_item";
	 public static final String SL_ID="id";
	 public static final String SL_USER="user";
	 public static final String SL_ITEM_DATE="item_date";
	 /**
	  * start_mins and end_mins are integers; nothing here ties them to item_date or requires end
	  * after start.
	  */
	 public static final String SL_START_MINS="start_mins";
	 public static final String SL_END_MINS="end_mins";
	 public static final String SL_SLEEP_VALUE="sleep_value";
	 public static final String SL_IS_UPLOAD="is_upload";
	 /**
	  * This table and the later ones use created_time, while user and step_item use create_time,
	  * so the column name must come from the table's own constant.
	  */
	 public static final String SL_CREATED_TIME="created_time";
	 public static final String SL_LAST_UPDATED_TIME="last_updated_time";
	 public static final String CREATE_TB_SLEEP_ITEM="create table if not exists   " 
			    + TB_SLEEP_ITEM+" ( "
			    + SL_ID+" "+" text "+" " 
			    + ","+SL_USER+" "+" text "+" " 
			    + ","+SL_ITEM_DATE+" "+" timestamp "+" "
			    + ","+SL_START_MINS+" "+" integer "+" "
			    + ","+SL_END_MINS+" "+" integer "+" "
			    + ","+SL_SLEEP_VALUE+" "+" integer "+" "
			    + ","+SL_IS_UPLOAD+" "+" boolean "+" "
			    + ","+SL_CREATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+SL_LAST_UPDATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + " ) "; 
	 
	 /***************************
	  diet_item
	  ***************************/ 
	 public static final String TB_DIET_ITEM="diet_item";
	 public static final String DT_ID="id";
	 public static final String DT_USER="user";
	 public static final String DT_ITEM_DATE="item_date";
	 public static final String DT_HOUR="hour";
	 /**
	  * Integer count per row, unlike the text calorie column in step_item.
	  */
	 public static final String DT_CALORIES_COUNT="calories_count";
	 public static final String DT_IS_UPLOAD="is_upload";
	 public static final String DT_CREATED_TIME="created_time";
	 public static final String DT_LAST_UPDATED_TIME="last_updated_time";
	 public static final String CREATE_TB_DIET_ITEM="create table if not exists   " 
			    + TB_DIET_ITEM+" ( "
			    + DT_ID+" "+" text "+" " 
			    + ","+DT_USER+" "+" text "+" " 
			    + ","+DT_ITEM_DATE+" "+" timestamp "+" "
			    + ","+DT_HOUR+" "+" integer "+" "
			    + ","+DT_CALORIES_COUNT+" "+" integer "+" "
			    + ","+DT_IS_UPLOAD+" "+" boolean "+" "
			    + ","+DT_CREATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+DT_LAST_UPDATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + " ) ";
	 
	 /***************************
	  * diet setting
	  ****************************/
	 public static final String TB_DIET_SETTING="diet_setting";
	 public static final String DTS_ID="id";
	 public static final String DTS_USER_ID="user_id";
	 /**
	  * value and type are both free text; nothing here restricts which values type may take.
	  */
	 public static final String DTS_VALUE="value";
	 /**
	  * setup_time defaults to the insert time, like the created and updated columns.
	  */
	 public static final String DTS_SETUP_TIME="setup_time";
	 public static final String DTS_TYPE="type";
	 public static final String DTS_CREATED_TIME="created_time";
	 public static final String DTS_LAST_UPDATED_TIME="last_updated_time";
	 public static final String CREATE_TB_DIET_SETTING="create table if not exists  " 
			    + TB_DIET_SETTING+" ( "
			    + DTS_ID+" "+" text "+" " 
			    + ","+DTS_USER_ID+" "+" text "+" " 
			    + ","+DTS_VALUE+" "+" text "+" "
			    + ","+DTS_SETUP_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+DTS_TYPE+" "+" text "+" "
			    + ","+DTS_CREATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+DTS_LAST_UPDATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + " ) ";
	 
	 
	 /***************************
	  * sleep setting
	  ****************************/
	 public static final String TB_SLEEP_SETTING="sleep_setting";
	 public static final String SLS_ID="id";
	 public static final String SLS_USER_ID="user_id";
	 /**
	  * Sleep settings replace the single text value of the other setting tables with integer
	  * start_time and end_time columns.
	  */
	 public static final String SLS_START_TIME="start_time";
	 public static final String SLS_END_TIME="end_time";
	 public static final String SLS_SETUP_TIME="setup_time";
	 public static final String SLS_TYPE="type";
	 public static final String SLS_CREATED_TIME="created_time";
	 public static final String SLS_LAST_UPDATED_TIME="last_updated_time";
	 
	 public static final String CREATE_TB_SLEEP_SETTING="create table if not exists  " 
			    + TB_SLEEP_SETTING+" ( "
			    + SLS_ID+" "+" text "+" " 
			    + ","+SLS_USER_ID+" "+" text "+" " 
			    + ","+SLS_START_TIME+" "+" integer "+" "
			    + ","+SLS_END_TIME+" "+" integer "+" " 
			    + ","+SLS_SETUP_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+SLS_TYPE+" "+" text "+" "
			    + ","+SLS_CREATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+SLS_LAST_UPDATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + " ) ";
	 
	 /****************************
	  * sports_setting
	  ***************************/
	 public static final String TB_SPORTS_SETTING="sports_setting";
	 public static final String SPS_ID="id";
	 public static final String SPS_USER_ID="user_id";
	 public static final String SPS_VALUE="value";
	 public static final String SPS_SETUP_TIME="setup_time";
	 public static final String SPS_TYPE="type";
	 public static final String SPS_CREATED_TIME="created_time";
	 public static final String SPS_LAST_UPDATED_TIME="last_updated_time";
	 /**
	  * Has the same columns and types as the diet_setting statement, differing only in table name,
	  * so both tables share one set of column names.
	  */
	 public static final String CREATE_TB_SPORTS_SETTING="create table if not exists  " 
			    + TB_SPORTS_SETTING+" ( "
			    + SPS_ID+" "+" text "+" " 
			    + ","+SPS_USER_ID+" "+" text "+" " 
			    + ","+SPS_VALUE+" "+" text "+" "
			    + ","+SPS_SETUP_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+SPS_TYPE+" "+" text "+" " 
			    + ","+SPS_CREATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+SPS_LAST_UPDATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + " ) ";
	 
	 
	 /****************************
	  * user_device
	  ***************************/
	 public static final String TB_USER_DEVICE="user_device";
	 public static final String UD_ID="id";
	 public static final String UD_USER_ID="user_id";
	 /**
	  * Neither user_id nor device_code is unique, so the same pair can be inserted more than once.
	  */
	 public static final String UD_DEVICE_CODE="device_code";
	 public static final String UD_CREATED_TIME="created_time";
	 public static final String UD_LAST_UPDATED_TIME="last_updated_time";
	 /**
	  * DBHelper.onCreate executes this after the other seven statements.
	  */
	 public static final String CREATE_TB_USER_DEVICE="create table if not exists  " 
			    + TB_USER_DEVICE+" ( "
			    + UD_ID+" "+" text "+" " 
			    + ","+UD_USER_ID+" "+" text "+" " 
			    + ","+UD_DEVICE_CODE+" "+" text "+" "
			    + ","+UD_CREATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + ","+UD_LAST_UPDATED_TIME+" "+" timestamp DEFAULT CURRENT_TIMESTAMP "+" "
			    + " ) ";
}
