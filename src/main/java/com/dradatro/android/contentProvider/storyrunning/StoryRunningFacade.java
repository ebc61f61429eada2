/*
 * Maps content URIs onto two SQLite tables for story runs and their per-language items. It builds
 * the schema, the seed rows and the upgrade scripts, and turns incoming URIs into Query and Update
 * objects. The constructor registers each path with its match code and publishes the static
 * content URIs. query, update, getType and getTable all switch on that match code, which the base
 * class's matchesUri supplies. onUpgrade and getCurrentVersion must move together so that every
 * older schema ends at the current one.
 */
package com.dradatro.android.contentProvider.storyrunning;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;
import com.dradatro.android.common.util.TableCreateBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StoryRunningFacade extends ContentProviderFacade {

	/**
	 * Path patterns registered in the constructor. A "#" segment stands for a numeric id, which
	 * query and update read back out of the path by its position.
	 */
	public static final String STORY_RUNS_PATH = "storyruns";
	public static final String STORY_RUN_ID_PATH = "storyrun/#";
	public static final String STORY_RUN_ITEM_PATH = "storyrunItems/#";
	public static final String STORY_RUN_ITEMS_PATH = "storyrun/#/items";
	public static final String STORY_RUN_ITEMS_ANY_PATH = "storyrunItems";

	/**
	 * Match codes returned by matchesUri. Each one must be unique, because every switch in this
	 * class relies on them.
	 */
	public static final int STORY_RUNS_CODE = 1;
	public static final int STORY_RUN_ID_CODE = 2;
	public static final int STORY_RUN_ITEMS_CODE = 3;
	public static final int STORY_RUN_ITEMS_ANY_CODE = 4;
	public static final int STORY_RUN_ITEM_CODE = 5;

	/**
	 * Column list and CREATE TABLE text for the storyRun table. The create statement also adds
	 * purchaseable and is_new, which the columns array leaves out.
	 */
	public static final class StoryRun {
		public static final String[] columns = {
			"_id",
			"story_run_key",
			"in_app_purchase_key",
			"genre_key",
			"story_writer",
			"sound_producer",
			"duration",
			"selected_language",
			"sort_order"
		};
		
		public static String createTableStatement() {
			return new TableCreateBuilder("storyRun")		
			.addKeyColumn("_id", "integer", true, true, null)			
			.addColumn("story_run_key", "text")
			.addColumn("in_app_purchase_key", "text")
			.addColumn("genre_key", "text")
			.addColumn("story_writer", "text")
			.addColumn("sound_producer", "text")
			.addColumn("selected_language", "text")
			.addColumn("duration", "int")
			.addColumn("sort_order", "int")
			.addColumnWithDefault("purchaseable", "integer", "1")
			.addColumnWithDefault("is_new", "integer", "0")
			.build();
		}
	}
	
	/**
	 * Column list and CREATE TABLE text for storyRunItem. Each row points to its parent storyRun
	 * through story_run_id, with one row per language.
	 */
	public static final class StoryRunItem {
		public static final String[] columns = {
			"_id",
			"story_run_id",
			"language",
			"voice_over_artist",
			"video_trailer_id",
			"last_progress",
			"last_usage"
		};
		
		public static String createTableStatement() {
			return new TableCreateBuilder("storyRunItem")
			.addKeyColumn("_id", "integer", true, true, null)
			.addColumn("story_run_id", "int")
			.addColumn("language", "text")
			.addColumn("voice_over_artist", "text")
			.addColumn("video_trailer_id", "text")
			.addColumn("last_progress", "int")
			.addColumn("last_usage", "long")
			.build();
		}
	}
	
	/**
	 * Static URIs that stay null until a StoryRunningFacade has been constructed, since only the
	 * constructor assigns them. Each new instance assigns them again.
	 */
	public static Uri CONTENT_URI_STORY_RUNS;
	public static Uri CONTENT_URI_STORY_RUN;
	public static Uri CONTENT_URI_STORY_RUN_ITEMS;
	public static Uri CONTENT_URI_STORY_RUN_ITEM;
	public static Uri CONTENT_URI_STORY_RUN_ITEMS_ANY;

	private final Context context;
	private final String packageName;

	/**
	 * The static cache is shared by all instances, but authorityResolved belongs to each instance.
	 * As a result, every new instance computes the value again on its first getAuthority call.
	 */
	private static String cachedAuthority;
	private boolean authorityResolved = false;

	
	public StoryRunningFacade(Context context) {
		super(context);
		this.context = context;
		packageName = context.getPackageName();

		// register the uri paths with their match codes
		addUri(STORY_RUNS_PATH, STORY_RUNS_CODE);
		// Registration order matters only if the base matcher resolves paths in order. Here
		// "storyrun/#" and "storyrun/#/items" differ in segment count, so they cannot match the
		// same path.
		addUri(STORY_RUN_ID_PATH, STORY_RUN_ID_CODE);
		addUri(STORY_RUN_ITEMS_PATH, STORY_RUN_ITEMS_CODE);
		addUri(STORY_RUN_ITEMS_ANY_PATH, STORY_RUN_ITEMS_ANY_CODE);
		addUri(STORY_RUN_ITEM_PATH, STORY_RUN_ITEM_CODE);
		
		CONTENT_URI_STORY_RUNS = Uri.parse("content://" + getAuthority(context) + "/" + STORY_RUNS_PATH);
		// Holds only the "storyrun" prefix, so a caller appends the numeric id to reach
		// STORY_RUN_ID_PATH, for example ".../storyrun/4".
		CONTENT_URI_STORY_RUN = Uri.parse("content://" + getAuthority(context) + "/" + "storyrun");
		CONTENT_URI_STORY_RUN_ITEM = Uri.parse("content://" + getAuthority(context) + "/" + STORY_RUN_ITEMS_ANY_PATH);
		CONTENT_URI_STORY_RUN_ITEMS = Uri.parse("content://" + getAuthority(context) + "/" + STORY_RUN_ITEMS_PATH);
		CONTENT_URI_STORY_RUN_ITEMS_ANY = Uri.parse("content://" + getAuthority(context) + "/" + STORY_RUN_ITEMS_ANY_PATH);
	}

	@Override
	public List<String> getCreateTableStatements() {
		// The storyRun table is listed before storyRunItem, so the parent table is created first.
		List<String> createTableStatements = new LinkedList<String>();
		
		createTableStatements.add(StoryRun.createTableStatement());
		createTableStatements.add(StoryRunItem.createTableStatement());
		
		return createTableStatements;
	}

	@Override
	public List<String> getCreateIndexStatements() {
		// No indexes are defined. Lookups by story_run_id therefore scan the storyRunItem table.
		return new LinkedList<String>();
	}

	@Override
	public List<String> getCreateInitialDataStatements() {
		
		// Seed data for a fresh install at the current schema. Each storyRun row uses an explicit
		// _ID from 1 to 7, and the two storyRunItem rows after it (languages de and en) refer to
		// that id. The item rows give no _id of their own.
		List<String> initialStatements = new ArrayList<String>();

		// The values must follow the column order of the INSERT below. selected_language is not in
		// that list, so it stays NULL. The in-app purchase key is the package name plus "." plus
		// the story key.
		String story_run_adventure_1 = "1, 'story_run_adventure_1', '" + packageName + ".story_run_adventure_1', 'adventure',  'Alex Brenner', 'Daiki Sato', 2294, 100, 1, 0"; 
		initialStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_adventure_1));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "1, 'de', 'Jonas Keller', 'kPjO4gx0epc'"));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "1, 'en', 'MC Northside', 'aA8xKQKRsbk'"));

		String story_run_fantasy_1 = "2, 'story_run_fantasy_1', '" + packageName + ".story_run_fantasy_1', 'fantasy',  'Nina Roth / Clara Berger', 'Daiki Sato', 2227, 500, 1, 0"; 
		initialStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_fantasy_1));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "2, 'de', 'Martina Huber', 'y00-NGd4vzs'"));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "2, 'en', 'Ingrid Dahl', 'hLox3OZ1FTs'"));
		
		String story_run_motivation_1 = "3, 'story_run_motivation_1', '" + packageName + ".story_run_motivation_1', 'motivation', 'Peter Hofstetter', 'soundhouse.example', 2240, 400, 1, 0"; 
		initialStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_motivation_1));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "3, 'de', 'Lukas Brandt', 'sn6wFBCaX1c'"));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "3, 'en', 'Sam Porter', 'uF6byqV0H-o'"));
	
		String story_run_travel_1 = "4, 'story_run_travel_1', '" + packageName + ".story_run_travel_1', 'travel', 'Rian Setiawan', 'Daiki Sato', 2267, 600, 1, 0"; 
		initialStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_travel_1));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "4, 'de', 'Tobias Lindner', 'WQ323JEeVjg'"));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "4, 'en', 'Mark Ellison', 'ujNLRgfV4JA'"));			
		
		// Row 5 has a NULL purchase key and purchaseable 0. It is the only seeded run that is not
		// a purchase.
		String story_run_inspiration_1 = "5, 'story_run_inspiration_1', null, 'inspiration', 'Stefan Wagner', 'Summit Media Group', 1808, 700, 0, 0"; 
		initialStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_inspiration_1));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "5, 'de', 'Martina Huber', '_OqxvrGb_c4'"));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "5, 'en', 'Chris Dalton', '_OqxvrGb_c4'"));

		// Rows 6 and 7 are seeded with is_new 1 and their item rows have a NULL video_trailer_id.
		// They match the rows that onUpgrade adds when it runs its version-2 step.
		String story_run_adventure_2 = "6, 'story_run_adventure_2', '" + packageName + ".story_run_adventure_2', 'adventure',  'Alex Brenner / MC Northside', 'Daiki Sato', 2370, 200, 1, 1"; 
		initialStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_adventure_2));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "6, 'de', 'Jonas Keller', null"));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "6, 'en', 'MC Northside', null"));

		String story_run_motivation_2 = "7, 'story_run_motivation_2', '" + packageName + ".story_run_motivation_2', 'motivation',  'Lena Gruber', 'soundhouse.example', 1823, 300, 1, 1"; 
		initialStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_motivation_2));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "7, 'de', 'Anna Reyes', null"));
		initialStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "7, 'en', 'Julia Warren', null"));
		
		
		return initialStatements;
	}  

	@Override
	public String getType(Uri uri) {
		
		String type;
		
		// Only four of the five codes return a type. The returned type is the raw path pattern
		// itself, such as "storyrun/#", and not a MIME string.
		switch (matchesUri(uri)) {
		case STORY_RUNS_CODE:
			type = STORY_RUNS_PATH;
			break;
		case STORY_RUN_ID_CODE:
			type = STORY_RUN_ID_PATH;
			break;		
		case STORY_RUN_ITEMS_CODE:
			type = STORY_RUN_ITEMS_PATH;
			break;
		case STORY_RUN_ITEMS_ANY_CODE:
			type = STORY_RUN_ITEMS_ANY_PATH;
			break;
		default:
			throw new IllegalArgumentException("uri does not match");
		}

		return type;
	}

	@Override
	public int getCurrentVersion() {
		// Must equal the version that onUpgrade's cases lead to. Raising it needs a new case that
		// starts from the old value.
		return 3;
	}

	@Override
	public String getTable(int match) {
		
		String table = null;
		
		// Both id-based and collection-based codes map to the same table. Any other code leaves
		// the result null.
		switch (match) {
		case STORY_RUN_ID_CODE:
		case STORY_RUNS_CODE:
			table = "storyRun";
			break;
		case STORY_RUN_ITEMS_CODE:
			table = "storyRunItem";
			break;
		case STORY_RUN_ITEM_CODE:
		case STORY_RUN_ITEMS_ANY_CODE:
			table = "storyRunItem";
			break;
		}
		
		return table;
	}

	@Override
	public List<String> onUpgrade(int oldVersion, int newVersion) {
		
		List<String> updateStatements = new LinkedList<String>();
		
		// Cases are meant to fall through. An install at version 1 runs the version-1 step and
		// then the version-2 step, while an install at version 2 runs only the second. Any other
		// old version gets an empty list.
		switch (oldVersion) {
			case 1:        
				// add new purchaseable column
				updateStatements.add("ALTER TABLE storyRun ADD COLUMN purchaseable integer DEFAULT 1");        
		        // Add new story
				String story_run_inspiration_1 = "5, 'story_run_inspiration_1', null, 'inspiration', 'Stefan Wagner', 'Summit Media Group', 1808, 90, 0"; 
				updateStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable) VALUES(%s)", story_run_inspiration_1));				
				updateStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "5, 'de', 'Martina Huber', '_OqxvrGb_c4'"));
				updateStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "5, 'en', 'Chris Dalton', '_OqxvrGb_c4'"));
			case 2:
				// add new is_new column
				updateStatements.add("ALTER TABLE storyRun ADD COLUMN is_new integer DEFAULT 0");

				String story_run_adventure_2 = "6, 'story_run_adventure_2', '" + packageName + ".story_run_adventure_2', 'adventure',  'Alex Brenner / MC Northside', 'Daiki Sato', 2370, 210, 1, 1"; 
				updateStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_adventure_2));
				updateStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "6, 'de', 'Jonas Keller', null"));
				updateStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "6, 'en', 'MC Northside', null"));

				String story_run_motivation_2 = "7, 'story_run_motivation_2', '" + packageName + ".story_run_motivation_2', 'motivation',  'Lena Gruber', 'soundhouse.example', 1823, 250, 1, 1"; 
				updateStatements.add(String.format("INSERT INTO storyRun(_ID, story_run_key,in_app_purchase_key,genre_key,story_writer,sound_producer,duration,sort_order,purchaseable,is_new) VALUES(%s)", story_run_motivation_2));
				updateStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "7, 'de', 'Anna Reyes', null"));
				updateStatements.add(String.format("INSERT INTO storyRunItem(story_run_id, language, voice_over_artist, video_trailer_id) VALUES(%s)", "7, 'en', 'Julia Warren', null"));

				break;
		
			default:
				break;
		}
		
		return updateStatements;
		
	}

	@Override
	public Query query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// The table is chosen from the match code. For id-based URIs the caller's selection is
		// replaced by a condition built from the path, but selectionArgs are still passed through
		// unchanged.
		Query queryObject = new Query();

		switch (matchesUri(uri)) {			
			case STORY_RUNS_CODE:
				queryObject.setTable("storyRun");
			
			break;
			case STORY_RUN_ID_CODE:
				queryObject.setTable("storyRun");				
				// For "storyrun/4" the path segments are ["storyrun", "4"]. The last one gives
				// "4", so the selection becomes "_id = 4".
				List<String> list = uri.getPathSegments();
			    String storyRunId = list.get(list.size() - 1);
			    selection = "_id = " + storyRunId;	
			break;
			case STORY_RUN_ITEMS_CODE:
				queryObject.setTable("storyRunItem");				
				List<String> list2 = uri.getPathSegments();
			    // For "storyrun/4/items" the segments are ["storyrun", "4", "items"]. The
			    // second-to-last one gives "4", so the selection becomes "story_run_id = 4".
			    String storyRunId2 = list2.get(list2.size() - 2);
			    selection = "story_run_id = " + storyRunId2;
			break;
			case STORY_RUN_ITEMS_ANY_CODE:
				queryObject.setTable("storyRunItem");
			break;
			case STORY_RUN_ITEM_CODE:
				queryObject.setTable("storyRunItem");
				// For "storyrunItems/12" the last segment gives the selection "_id = 12".
				selection = "_id = " + uri.getLastPathSegment();
			break;
		}
	
		// If no case matched, no table is set, but projection, order, selection and args are still
		// copied onto the query object.
		queryObject.setColumns(projection);
		queryObject.setOrderBy(sortOrder);
		queryObject.setSelection(selection);		
		queryObject.setSelectionArgs(selectionArgs);
		
		return queryObject;
	}

	@Override
	public Update update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		// The caller's where clause and args are set first. The id cases below then overwrite the
		// where clause, while the args stay as the caller gave them.
		Update updateObject = new Update();
		updateObject.setValues(values);
		updateObject.setWhereArgs(selectionArgs);
		updateObject.setWhere(selection);
		
		// Only three codes set a table here. For STORY_RUNS_CODE, STORY_RUN_ITEMS_CODE and
		// unmatched URIs, the Update is returned without one.
		switch (matchesUri(uri)) {
			case STORY_RUN_ID_CODE:
				List<String> list = uri.getPathSegments();
				String storyRunId = list.get(list.size() - 1);

				updateObject.setTable("storyRun");
				updateObject.setWhere("_id = " + storyRunId);
			break;
			// No id is taken from the path here, so the caller's selection decides which item rows
			// change.
			case STORY_RUN_ITEMS_ANY_CODE:
				updateObject.setTable("storyRunItem");
			break;
			case STORY_RUN_ITEM_CODE:
				updateObject.setTable("storyRunItem");
				updateObject.setWhere("_id = " + uri.getLastPathSegment());
			break;
		}
		return updateObject;
	}

	@Override
	public String getAuthority(Context context) {
		if (authorityResolved == false) {
			authorityResolved = true;
			// The authority is the package name with ".contentProvider.SQLite" appended, and it is
			// computed once per instance.
			cachedAuthority = context.getPackageName() + ".contentProvider.SQLite";
		}

		return cachedAuthority;
	}

	@Override
	public String getName() {		
		// Returns the simple class name "StoryRunningFacade".
		return StoryRunningFacade.class.getSimpleName();
	}
}
