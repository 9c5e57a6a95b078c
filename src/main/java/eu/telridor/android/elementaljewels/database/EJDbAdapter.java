package eu.telridor.android.elementaljewels.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the SQLite stats table, which holds one row of totals: per-element counts, games played
 * and time.
 */
public class EJDbAdapter
{
	private static final String DB_NAME = "elemental_jewels";
	private static final String DB_TABLE = "stats";
	/**
	 * Raising this runs onUpgrade, which drops the table and resets every statistic to zero.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Database create SQL statement
	 */
	private static final String DATABASE_CREATE =
			"create table stats " +
					"(row_id integer primary key autoincrement, " +
					"fire integer, " +
					"ice integer, " +
					"earth integer, " +
					"electricity integer, " +
					"water integer, " +
					"air integer, " +
					"poison integer, " +
					"special integer, " +
					"games integer, " +
					"time integer);";

	public static final String ROW_ID = "row_id";
	public static final String ROW_FIRE = "fire";
	public static final String ROW_ICE = "ice";
	public static final String ROW_EARTH = "earth";
	public static final String ROW_ELECTRICITY = "electricity";
	public static final String ROW_WATER = "water";
	public static final String ROW_AIR = "air";
	public static final String ROW_POISON = "poison";
	public static final String ROW_SPECIAL = "special";
	public static final String ROW_GAMES = "games";
	public static final String ROW_TIME = "time";

	/**
	 * Context of the application that uses us
	 */
	private final Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public EJDbAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * Open the statistics database. If it cannot be opened, try to create a new instance of
	 * the database. If it cannot be created, throw an exception to signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public EJDbAdapter open() throws SQLException
	{
		// A new helper is created on every open, and close only closes the most recent one.
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the database
	 */
	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Returns a Cursor over all statistics data.
	 * Call {@link Cursor#moveToNext()} repeatedly until the query returns false to
	 * move the cursor over all the data.
	 *
	 * @return Cursor with all the data
	 */
	public Cursor fetchAllStats()
	{
		// The projection order sets the column indices callers pass to getInt, from row_id at 0 to
		// time at 10. StatsActivity.fillStats depends on this order.
		Cursor mCursor = db.query(DB_TABLE,
				new String[]{
						ROW_ID,
						ROW_FIRE,
						ROW_ICE,
						ROW_EARTH,
						ROW_ELECTRICITY,
						ROW_WATER,
						ROW_AIR,
						ROW_POISON,
						ROW_SPECIAL,
						ROW_GAMES,
						ROW_TIME
				},
				null, null,
				null, null, null);

		// Moved to the first row so callers can read it at once. If the table is empty,
		// moveToFirst returns false and a later getInt throws.
		if (mCursor != null)
			mCursor.moveToFirst();

		return mCursor;
	}

	/**
	 * Returns a Cursor positioned at the statistics that matches the given rowId
	 *
	 * @param rowId id of statistics to retrieve
	 * @return Cursor positioned to matching statistics, if found
	 * @throws SQLException if statistics could not be found/retrieved
	 */
	public Cursor fetchStat(long rowId) throws SQLException
	{
		// Distinct query on a single row id, using the same projection and indices as
		// fetchAllStats.
		Cursor mCursor = db.query(true, DB_TABLE,
						new String[]{
								ROW_ID,
								ROW_FIRE,
								ROW_ICE,
								ROW_EARTH,
								ROW_ELECTRICITY,
								ROW_WATER,
								ROW_AIR,
								ROW_POISON,
								ROW_SPECIAL,
								ROW_GAMES,
								ROW_TIME
						},
						ROW_ID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();

		return mCursor;
	}

	/**
	 * Update the statistics using the details provided. The statistics to be updated are specified
	 * using the row_id, and they are altered to use the values passed in
	 *
	 * @param rowId id of statistics to update
	 * @param time updated time value
	 * @param fire updated fire element value
	 * @param ice updated ice element value
	 * @param earth updated earth element value
	 * @param electricity updated electricity element value
	 * @param water updated water element value
	 * @param air updated air element value
	 * @param poison updated poison element value
	 * @param special special element value
	 * @param games updated number of games played
	 * @return true if the statistics were successfully updated, false otherwise
	 */
	public boolean updateStats(long rowId, long time, int fire, int ice, int earth, int electricity, int water, int air, int poison, int special, int games)
	{
		ContentValues args = new ContentValues();
		args.put(ROW_TIME, time);
		args.put(ROW_FIRE, fire);
		args.put(ROW_ICE, ice);
		args.put(ROW_EARTH, earth);
		args.put(ROW_ELECTRICITY, electricity);
		args.put(ROW_WATER, water);
		args.put(ROW_AIR, air);
		args.put(ROW_POISON, poison);
		args.put(ROW_SPECIAL, special);
		args.put(ROW_GAMES, games);
		// Returns false when no row has that id.
		return db.update(DB_TABLE, args, ROW_ID + "=" + rowId, null) > 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
			// Seeds the single zeroed row. SQLite autoincrement gives it row_id 1, which is the id
			// update calls must use.
			addStats(db, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		}

		public void addStats(SQLiteDatabase db, long time, int fire, int ice, int earth, int electricity, int water, int air, int poison, int special, int games)
		{
			ContentValues args = new ContentValues();
			args.put(ROW_TIME, time);
			args.put(ROW_FIRE, fire);
			args.put(ROW_ICE, ice);
			args.put(ROW_EARTH, earth);
			args.put(ROW_ELECTRICITY, electricity);
			args.put(ROW_WATER, water);
			args.put(ROW_AIR, air);
			args.put(ROW_POISON, poison);
			args.put(ROW_SPECIAL, special);
			args.put(ROW_GAMES, games);

			db.insert(DB_TABLE, null, args);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Existing statistics are discarded rather than migrated, and a fresh zeroed row is
			// created.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}
}
