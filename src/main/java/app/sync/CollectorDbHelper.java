/*
 * Opens the app's SQLite database "collector" at schema version 17 and carries older copies
 * forward. getInstance returns the shared instance. A new install goes through onCreate: each
 * table contract fetched from the TableRegistry creates its own table, while the organizations
 * table and five views are written as raw SQL. An existing database goes through onUpgrade, which
 * runs in order every block whose oldVersion threshold it is below (some blocks also need a
 * minimum), so one call can move a database across several versions. The version-6 block rebuilds
 * team members and qualifications with migrateQualificationMetrics, and onOpen turns on foreign
 * key enforcement for writable connections.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.values.DateUtil;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.TableMigrator;
import com.belrivia.util.providers.TableRegistry;

import java.io.File;
import java.util.Date;

import provider.contracts.AccountContract;
import provider.contracts.EquipmentProvider;
import provider.contracts.EventProvider;
import provider.contracts.FeatureTable;
import provider.contracts.IncidentProvider;
import provider.contracts.IncidentResourceMapProvider;
import provider.contracts.JoinHistoryProvider;
import provider.contracts.ResourceSearches;
import provider.contracts.OrganizationProvider;
import provider.contracts.OrphanedEquipmentProvider;
import provider.contracts.OrphanedOrganizationProvider;
import provider.contracts.OrphanedPeopleProvider;
import provider.contracts.OrphanedTeamsProvider;
import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;
import provider.contracts.QualificationMetricProvider;
import provider.contracts.QualificationProvider;
import provider.contracts.RecentDownloadProvider;
import provider.contracts.ResourceLinkTable;
import provider.contracts.TeamEquipmentView;
import provider.contracts.TeamMemberTable;
import provider.contracts.TeamResponderView;
import provider.contracts.TeamTable;

/**
 * SQLiteOpenHelper subclass that owns the schema: onCreate builds the current schema in one pass,
 * and onUpgrade must reach that same schema from any older version.
 */
public final class CollectorDbHelper extends SQLiteOpenHelper {

	/**
	 * Holds the process-wide helper that getInstance creates once; it is built from the
	 * application context, which the lint suppression on this static field relies on.
	 */
	@SuppressLint("StaticFieldLeak")
	public static CollectorDbHelper instance = null;

	/**
	 * Context passed to the constructor; onUpgrade uses it for the private image cache directory
	 * and the shared preferences read in the version-17 step.
	 */
	public final Context context;
	/**
	 * Registry that getTable queries for each table contract used to create or migrate a table.
	 */
	public final TableRegistry tableProvider;

	public CollectorDbHelper(Context context) {
		// Schema version 17 is the only target onUpgrade handles, so raising this number needs a
		// matching case there and matching changes in onCreate.
		super(context, "collector", null, 17);
		this.context = context;
		this.tableProvider = TableRegistry.INSTANCE;
	}

	/**
	 * Deletes depth first, so a directory is emptied before its own delete is tried; File.delete
	 * does not remove a non-empty directory.
	 */
	public static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			for (File child: file.listFiles()) {
				deleteRecursively(child);
			}
		}
		// A failed delete is only logged, so the walk goes on through the rest of the tree.
		if (!file.delete()) {
			Log.w("e", "Unable to delete " + file.getAbsolutePath() + ".");
		}
	}

	/**
	 * Synchronized so that two threads calling at once cannot each see null and build two helpers.
	 */
	public static synchronized CollectorDbHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's, so the long-lived static
			// does not hold on to an activity or service.
			instance = new CollectorDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Reads every old metric row for one qualification. Keys 0, 1 and 2 are written into
	 * qualificationValues as issue_date, expiration_date and certification_number, and every other
	 * key becomes its own row for the new metrics table. Because it changes the caller's
	 * qualification values, it has to run before that qualification is inserted. Example: four
	 * rows with keys 0, 1, 5 and 9 set two qualification columns and return an array of two metric
	 * rows.
	 */
	public static ContentValues[] migrateQualificationMetrics(SQLiteDatabase db, long qualificationId,
			ContentValues qualificationValues) {
		ContentValues[] metricValues;
		int metricCount = 0;
		try(Cursor metricsCursor = db.query(
				"qualification_metrics_old",
				new String[] {
						"key", "description", "qualification_metric_id", "value", "value_type"
				},
				"qualification_id = ?",
				new String[] {
						Long.toString(qualificationId)
				},
				null, null, null)) {
			// Sized for the worst case, where every row stays a separate metric; rows folded into
			// the qualification leave unused slots that are trimmed below.
			metricValues = new ContentValues[metricsCursor.getCount()];
			while (metricsCursor.moveToNext()) {
				int key = metricsCursor.getInt(0);
				int valueType = metricsCursor.getInt(4);
				String value = metricsCursor.getString(3);
				// Keys 0 to 2 map to qualification columns only when their value_type matches; a
				// mismatched type makes the row dropped, not kept as a metric.
				switch (key) {
					case 0: {
						// Only a value_type of 7 is parsed with the ISO 8601 parser, and the date
						// is stored as epoch milliseconds; a value that fails to parse leaves
						// issue_date unset.
						if (valueType == 7) {
							Date date = DateUtil.parseIso8601(value);
							if (date != null) {
								qualificationValues.put("issue_date", date.getTime());
							}
						}
						break;
					}
					case 1: {
						if (valueType == 7) {
							Date date = DateUtil.parseIso8601(value);
							if (date != null) {
								qualificationValues.put("expiration_date", date.getTime());
							}
						}
						break;
					}
					// The certification number is copied as raw text, and only when value_type is
					// 0.
					case 2: {
						if (valueType == 0) {
							qualificationValues.put("certification_number", value);
						}
						break;
					}
					// Any other key keeps all five columns, so the new metric row matches the old
					// row apart from its link to the qualification.
					default: {
						ContentValues metricValue = new ContentValues(5);
						metricValue.put("key", key);
						metricValue.put("description", metricsCursor.getString(1));
						metricValue.put("qualification_metric_id", metricsCursor.getLong(2));
						metricValue.put("value", metricsCursor.getString(3));
						metricValue.put("value_type", metricsCursor.getInt(4));
						metricValues[metricCount++] = metricValue;
						break;
					}
				}
			}
		}
		// Trims the array to the rows that were filled, so the caller's insert loop never meets a
		// null slot.
		if (metricCount < metricValues.length) {
			switch (metricCount) {
				// Example: three rows with keys 0, 1 and 2 all fold into the qualification,
				// metricCount stays 0, and the result is an empty array.
				case 0: {
					metricValues = new ContentValues[0];
					break;
				}
				// Example: length 4 with metricCount 2 copies the first two entries into a new
				// array of length 2.
				default: {
					ContentValues[] tmp = new ContentValues[metricCount];
					System.arraycopy(metricValues, 0, tmp, 0, metricCount);
					metricValues = tmp;
					break;
				}
			}
		}
		return metricValues;
	}

	/**
	 * Builds the schema for a fresh install; views come after the tables they select from, and any
	 * change here needs the same result from the onUpgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		OrganizationProvider organizationProvider = tableProvider.getTable(OrganizationProvider.class);
		// Organizations are unique both by source_key and by the four-column group of identity
		// code, category, territory and country, so an insert repeating either one is rejected.
		db.execSQL("create table organizations ("
		           + "organization_id integer, "
		           + "source_key integer unique, "
		           + "identity_code text not null, "
		           + "resource_category integer not null, "
		           + "territory text not null, "
		           + "country text not null, "
		           + "name text collate localized, "
		           + "last_update integer not null default 0, "
		           + "constraint pk_organizations primary key (organization_id), "
		           + "constraint lk_organizations unique (identity_code, resource_category, territory, country))");
		EquipmentProvider equipmentProvider = tableProvider.getTable(EquipmentProvider.class);
		equipmentProvider.createTable(db);
		PersonProvider personProvider = tableProvider.getTable(PersonProvider.class);
		personProvider.createTable(db);
		PhoneNumberProvider phoneProvider = tableProvider.getTable(PhoneNumberProvider.class);
		phoneProvider.createTable(db);
		TeamTable teamTable = tableProvider.getTable(TeamTable.class);
		teamTable.createTable(db);
		TeamMemberTable teamMemberTable = tableProvider.getTable(TeamMemberTable.class);
		teamMemberTable.createTable(db);
		QualificationProvider qualificationProvider = tableProvider.getTable(QualificationProvider.class);
		qualificationProvider.createTable(db);
		QualificationMetricProvider qualificationMetrics = tableProvider.getTable(
				QualificationMetricProvider.class);
		qualificationMetrics.createTable(db);
		AccountContract accountContract = tableProvider.getTable(AccountContract.class);
		accountContract.createTable(db);
		FeatureTable features = tableProvider.getTable(FeatureTable.class);
		features.createTable(db);
		IncidentProvider incidents = tableProvider.getTable(IncidentProvider.class);
		incidents.createTable(db);
		JoinHistoryProvider joinHistory = tableProvider.getTable(JoinHistoryProvider.class);
		joinHistory.createTable(db);
		EventProvider eventProvider = tableProvider.getTable(EventProvider.class);
		eventProvider.createTable(db);
		// Incidents Mappings
		IncidentResourceMapProvider resourceMapProvider = tableProvider.getTable(
				IncidentResourceMapProvider.class);
		resourceMapProvider.createTable(db);
		ResourceSearches loginProvider = tableProvider.getTable(ResourceSearches.class);
		loginProvider.createTable(db);
		ResourceLinkTable linkTable = tableProvider.getTable(ResourceLinkTable.class);
		linkTable.createTable(db);
		RecentDownloadProvider recentProvider = tableProvider.getTable(RecentDownloadProvider.class);
		recentProvider.createTable(db);
		TeamResponderView teamResponders = tableProvider.getTable(TeamResponderView.class);
		// Joins team members to people and their organization, keeping only members of the
		// responder type code; a member with no person or organization row is dropped by the inner
		// joins.
		db.execSQL("create view team_responders as select team_members.entity_id, team_members.entity_type, team_members.team_member_id, team_members.team_id, team_members.is_leader, people.organization_id, people.identity_code, people.source_key, people.last_update, people.version, people.first_name, people.last_name, people.rank, people.email, people.birth_date, people.address, people.city, people.territory, people.country, people.postal_code, people.employment_status, organizations.country as organization_country, organizations.identity_code as organization_identity_code, organizations.name as organization_name, organizations.resource_category as organization_category, organizations.territory as organization_territory from team_members inner join people on team_members.entity_id = people.person_id inner join organizations on people.organization_id = organizations.organization_id where team_members.entity_type = 5");
		TeamEquipmentView teamEquipment = tableProvider.getTable(TeamEquipmentView.class);
		// Equipment counterpart of team_responders; it uses the same inner joins and filters on
		// the equipment type code.
		db.execSQL("create view team_equipment as select team_members.entity_id, team_members.entity_type, team_members.team_member_id, team_members.team_id, team_members.is_leader, equipment.organization_id, equipment.identity_code, equipment.source_key, equipment.last_update, equipment.version, equipment.description, equipment.nims_kind, equipment.nims_type, equipment.date_of_manufacture, equipment.in_service_date, equipment.make, equipment.model, organizations.country as organization_country, organizations.identity_code as organization_identity_code, organizations.name as organization_name, organizations.resource_category as organization_category, organizations.territory as organization_territory from team_members inner join equipment on team_members.entity_id = equipment.equipment_id inner join organizations on equipment.organization_id = organizations.organization_id where team_members.entity_type = 2");
		OrphanedEquipmentProvider orphanedEquipmentProvider = tableProvider.getTable(
				OrphanedEquipmentProvider.class);
		// Lists equipment with no team_members row of the equipment type code. The join_history
		// and events joins do not appear in the where clause, so they can only repeat rows, not
		// filter them.
		db.execSQL("create view orphaned_equipment as select equipment.date_of_manufacture, equipment.description, equipment.equipment_id, equipment.identity_code, equipment.in_service_date, equipment.last_update, equipment.make, equipment.model, equipment.nims_kind, equipment.nims_type, equipment.organization_id, equipment.source_key, equipment.version from equipment left outer join team_members on equipment.equipment_id = team_members.entity_id and team_members.entity_type = 2 left outer join join_history on equipment.equipment_id = join_history.entity_id and join_history.entity_type = 2 left outer join events on equipment.equipment_id = events.entity_id and events.entity_type = 2 where team_members.team_member_id is null");
		OrphanedOrganizationProvider orphanedOrganizationProvider = tableProvider.getTable(
				OrphanedOrganizationProvider.class);
		// An organization counts as orphaned only when no equipment, person, team or user account
		// refers to its id; the history and event joins do not filter.
		db.execSQL("create view orphaned_organizations as select organizations.country, organizations.identity_code, organizations.last_update, organizations.name, organizations.organization_id, organizations.resource_category, organizations.source_key, organizations.territory from organizations left outer join equipment on organizations.organization_id = equipment.organization_id left outer join people on organizations.organization_id = people.organization_id left outer join teams on organizations.organization_id = teams.organization_id left outer join user_accounts on organizations.organization_id = user_accounts.organization_id left outer join join_history on organizations.organization_id = join_history.entity_id and join_history.entity_type = 3 left outer join events on organizations.organization_id = events.entity_id and events.entity_type = 3 where people.organization_id is null and equipment.organization_id is null and teams.organization_id is null and user_accounts.organization_id is null");
		OrphanedPeopleProvider orphanedPeopleProvider = tableProvider.getTable(
				OrphanedPeopleProvider.class);
		// A person counts as orphaned when no user account points at them and no team member row
		// of the responder code refers to them.
		db.execSQL("create view orphaned_people as select people.address, people.birth_date, people.city, people.country, people.email, people.employment_status, people.first_name, people.identity_code, people.last_name, people.last_update, people.organization_id, people.person_id, people.postal_code, people.rank, people.source_key, people.territory, people.version from people left outer join team_members on people.person_id = team_members.entity_id and team_members.entity_type = 5 left outer join user_accounts on people.person_id = user_accounts.person_id left outer join join_history on people.person_id = join_history.entity_id and join_history.entity_type = 5 left outer join events on people.person_id = events.entity_id and events.entity_type = 5 where user_accounts.user_account_id is null and team_members.team_member_id is null");
		OrphanedTeamsProvider orphanedTeamsProvider = tableProvider.getTable(
				OrphanedTeamsProvider.class);
		// A team counts as orphaned when no user account refers to it; team membership is not
		// checked here.
		db.execSQL("create view orphaned_teams as select teams.designation, teams.identity_code, teams.last_update, teams.name, teams.nims_type, teams.organization_id, teams.sub_kind, teams.team_id from teams left outer join user_accounts on teams.team_id = user_accounts.team_id left outer join join_history on teams.team_id = join_history.entity_id and join_history.entity_type = 6 left outer join events on teams.team_id = events.entity_id and events.entity_type = 6 where user_accounts.user_account_id is null");
	}

	/**
	 * Runs on every open, after creation or upgrade, so enforcement is set for each connection.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys = ON");
		}
	}

	/**
	 * Everything happens under the case for 17, so a newVersion other than 17 leaves the database
	 * untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block below is guarded only by oldVersion, so the blocks run in ascending order.
		// Example: oldVersion 9 runs the blocks for below 10, 5 to 10, below 13, below 14, below
		// 16 and below 17.
		switch (newVersion) {
			case 17: {
				// Databases from before version 2 get the account table created from its contract.
				if (oldVersion < 2) {
					AccountContract accountContract = tableProvider.getTable(AccountContract.class);
					accountContract.createTable(db);
				}
				// Version 5 added the search, link and recent-download tables; they are created
				// outright from their contracts.
				if (oldVersion < 5) {
					ResourceSearches loginProvider = tableProvider.getTable(ResourceSearches.class);
					loginProvider.createTable(db);
					ResourceLinkTable linkTable = tableProvider.getTable(ResourceLinkTable.class);
					linkTable.createTable(db);
					RecentDownloadProvider recentTable = tableProvider.getTable(RecentDownloadProvider
							.class);
					recentTable.createTable(db);
				}
				// The version-6 step rebuilds most entity tables, moves team members and
				// qualifications to the entity_id and entity_type layout, and then creates the
				// incident, history and event tables and the five views as onCreate does.
				if (oldVersion < 6) {
					// Foreign key enforcement is off for the organization, equipment and person
					// migrations and the images drop, and back on before the phone number table is
					// migrated.
					db.execSQL("PRAGMA foreign_keys = OFF");
					new TableMigrator<>(OrganizationProvider.class).migrate(db);
					new TableMigrator<>(EquipmentProvider.class).migrate(db);
					new PersonnelSynchronizer(PersonProvider.class).migrate(db);
					db.execSQL("drop table images");
					db.execSQL("PRAGMA foreign_keys = ON");
					new TableMigrator<>(PhoneNumberProvider.class).migrate(db);
					// An index keeps its name when its table is renamed, so these are dropped
					// first to free the names for the new team_members table.
					db.execSQL("drop index idx_team_members_resource");
					db.execSQL("drop index idx_team_members_team_id");
					// Renaming frees the team_members name for the new table while the old rows
					// stay readable for the copy below.
					db.execSQL("alter table team_members rename to team_members_old");
					TeamMemberTable teamMemberTable = tableProvider.getTable(TeamMemberTable.class);
					teamMemberTable.createTable(db);
					// team_member_id is selected but never copied, so the new table assigns its
					// own ids to the copied rows.
					try (Cursor teamMembersCursor = db.query(
							"team_members_old",
							new String[] {
									"is_leader",
									"resource_id",
									"resource_type",
									"team_id",
									"team_member_id"
							},
							null, null, null, null, null)) {
						// One ContentValues is reused for every row; all four keys it carries are
						// overwritten on each pass before the insert.
						ContentValues teamMember = new ContentValues(5);
						while (teamMembersCursor.moveToNext()) {
							teamMember.put("is_leader", teamMembersCursor.getInt(0));
							teamMember.put("entity_id", teamMembersCursor.getLong(1));
							EntityType entityType;
							// The old text resource_type becomes the numeric code from EntityType:
							// "equipment" maps to EQUIPMENT and "people" to RESPONDER.
							switch (teamMembersCursor.getString(2)) {
								case "equipment": {
									entityType = EntityType.EQUIPMENT;
									break;
								}
								case "people": {
									entityType = EntityType.RESPONDER;
									break;
								}
								default: {
									// The continue applies to the while loop, so a row with any
									// other resource_type is skipped and never copied.
									continue;
								}
							}
							teamMember.put("entity_type", entityType.getCode());
							teamMember.put("team_id", teamMembersCursor.getLong(3));
							// insertOrThrow throws on a failed insert, which aborts the upgrade
							// instead of quietly losing a member.
							db.insertOrThrow("team_members", null, teamMember);
						}
					}
					db.execSQL("drop table team_members_old");
					// Drops these indexes before the renames for the same reason as the
					// team_members indexes, so the new qualification tables can reuse their names.
					db.execSQL("drop index idx_qualifications_resource");
					db.execSQL("drop index idx_qualification_metrics_qualification_id");
					// Both qualification tables are renamed before the new ones are created,
					// because migrateQualificationMetrics reads from qualification_metrics_old
					// while the rows are copied.
					db.execSQL("alter table qualifications rename to qualifications_old");
					db.execSQL("alter table qualification_metrics rename to qualification_metrics_old");
					QualificationProvider qualificationProvider = tableProvider.getTable(
							QualificationProvider.class);
					qualificationProvider.createTable(db);
					QualificationMetricProvider qualificationsMetricsTable = tableProvider.getTable(
							QualificationMetricProvider.class);
					qualificationsMetricsTable.createTable(db);
					try (Cursor qualificationsCursor = db.query(
							"qualifications_old",
							new String[] {
									"code",
									"description",
									"resource_id",
									"resource_type",
									"qualification_id"
							},
							null, null, null, null, null)) {
						// Eight slots leave room for the five columns set here plus the three that
						// migrateQualificationMetrics may add.
						ContentValues qualification = new ContentValues(8);
						while (qualificationsCursor.moveToNext()) {
							// Cleared on each row so that dates or a certification number from the
							// previous qualification cannot carry over.
							qualification.clear();
							qualification.put("code", qualificationsCursor.getString(0));
							qualification.put("description", qualificationsCursor.getString(1));
							qualification.put("entity_id", qualificationsCursor.getLong(2));
							EntityType entityType;
							switch (qualificationsCursor.getString(3)) {
								case "equipment": {
									entityType = EntityType.EQUIPMENT;
									break;
								}
								case "people": {
									entityType = EntityType.RESPONDER;
									break;
								}
								default: {
									continue;
								}
							}
							qualification.put("entity_type", entityType.getCode());
							long qualificationId = qualificationsCursor.getLong(4);
							qualification.put("qualification_id", qualificationId);

							// Runs before the insert because it adds issue_date, expiration_date
							// and certification_number to the qualification values in place.
							ContentValues[] metrics = migrateQualificationMetrics(
									db, qualificationId, qualification);
							// The qualification is inserted before its metrics so that the
							// qualification_id the metric rows belong to already exists.
							db.insertOrThrow("qualifications", null, qualification);
							for (ContentValues metric: metrics) {
								db.insertOrThrow("qualification_metrics", null, metric);
							}
						}
					}
					// The old metrics table is dropped before the old qualifications table, now
					// that every row has been copied.
					db.execSQL("drop table qualification_metrics_old");
					db.execSQL("drop table qualifications_old");
					// Tables that did not exist before version 6 are created from their contracts.
					IncidentProvider incidents = tableProvider.getTable(IncidentProvider.class);
					incidents.createTable(db);
					JoinHistoryProvider joinHistory = tableProvider.getTable(
							JoinHistoryProvider.class);
					joinHistory.createTable(db);
					EventProvider eventProvider = tableProvider.getTable(EventProvider.class);
					eventProvider.createTable(db);
					// Incidents Mappings
					IncidentResourceMapProvider incidentMapTable = tableProvider.getTable(
							IncidentResourceMapProvider.class);
					incidentMapTable.createTable(db);
					TeamResponderView teamResponders = tableProvider.getTable(
							TeamResponderView.class);
					db.execSQL("create view team_responders as select team_members.entity_id, team_members.entity_type, team_members.team_member_id, team_members.team_id, team_members.is_leader, people.organization_id, people.identity_code, people.source_key, people.last_update, people.version, people.first_name, people.last_name, people.rank, people.email, people.birth_date, people.address, people.city, people.territory, people.country, people.postal_code, people.employment_status, organizations.country as organization_country, organizations.identity_code as organization_identity_code, organizations.name as organization_name, organizations.resource_category as organization_category, organizations.territory as organization_territory from team_members inner join people on team_members.entity_id = people.person_id inner join organizations on people.organization_id = organizations.organization_id where team_members.entity_type = 5");
					TeamEquipmentView teamEquipment = tableProvider.getTable(TeamEquipmentView.class);
					db.execSQL("create view team_equipment as select team_members.entity_id, team_members.entity_type, team_members.team_member_id, team_members.team_id, team_members.is_leader, equipment.organization_id, equipment.identity_code, equipment.source_key, equipment.last_update, equipment.version, equipment.description, equipment.nims_kind, equipment.nims_type, equipment.date_of_manufacture, equipment.in_service_date, equipment.make, equipment.model, organizations.country as organization_country, organizations.identity_code as organization_identity_code, organizations.name as organization_name, organizations.resource_category as organization_category, organizations.territory as organization_territory from team_members inner join equipment on team_members.entity_id = equipment.equipment_id inner join organizations on equipment.organization_id = organizations.organization_id where team_members.entity_type = 2");
					OrphanedEquipmentProvider orphanedEquipmentProvider = tableProvider.getTable(
							OrphanedEquipmentProvider.class);
					db.execSQL("create view orphaned_equipment as select equipment.date_of_manufacture, equipment.description, equipment.equipment_id, equipment.identity_code, equipment.in_service_date, equipment.last_update, equipment.make, equipment.model, equipment.nims_kind, equipment.nims_type, equipment.organization_id, equipment.source_key, equipment.version from equipment left outer join team_members on equipment.equipment_id = team_members.entity_id and team_members.entity_type = 2 left outer join join_history on equipment.equipment_id = join_history.entity_id and join_history.entity_type = 2 left outer join events on equipment.equipment_id = events.entity_id and events.entity_type = 2 where team_members.team_member_id is null");
					OrphanedOrganizationProvider orphanedOrganizationProvider = tableProvider.getTable(
							OrphanedOrganizationProvider.class);
					db.execSQL("create view orphaned_organizations as select organizations.country, organizations.identity_code, organizations.last_update, organizations.name, organizations.organization_id, organizations.resource_category, organizations.source_key, organizations.territory from organizations left outer join equipment on organizations.organization_id = equipment.organization_id left outer join people on organizations.organization_id = people.organization_id left outer join teams on organizations.organization_id = teams.organization_id left outer join user_accounts on organizations.organization_id = user_accounts.organization_id left outer join join_history on organizations.organization_id = join_history.entity_id and join_history.entity_type = 3 left outer join events on organizations.organization_id = events.entity_id and events.entity_type = 3 where people.organization_id is null and equipment.organization_id is null and teams.organization_id is null and user_accounts.organization_id is null");
					OrphanedPeopleProvider orphanedPeopleProvider = tableProvider.getTable(
							OrphanedPeopleProvider.class);
					db.execSQL("create view orphaned_people as select people.address, people.birth_date, people.city, people.country, people.email, people.employment_status, people.first_name, people.identity_code, people.last_name, people.last_update, people.organization_id, people.person_id, people.postal_code, people.rank, people.source_key, people.territory, people.version from people left outer join team_members on people.person_id = team_members.entity_id and team_members.entity_type = 5 left outer join user_accounts on people.person_id = user_accounts.person_id left outer join join_history on people.person_id = join_history.entity_id and join_history.entity_type = 5 left outer join events on people.person_id = events.entity_id and events.entity_type = 5 where user_accounts.user_account_id is null and team_members.team_member_id is null");
					OrphanedTeamsProvider orphanedTeamsProvider = tableProvider.getTable(
							OrphanedTeamsProvider.class);
					db.execSQL("create view orphaned_teams as select teams.designation, teams.identity_code, teams.last_update, teams.name, teams.nims_type, teams.organization_id, teams.sub_kind, teams.team_id from teams left outer join user_accounts on teams.team_id = user_accounts.team_id left outer join join_history on teams.team_id = join_history.entity_id and join_history.entity_type = 6 left outer join events on teams.team_id = events.entity_id and events.entity_type = 6 where user_accounts.user_account_id is null");
				}
				// Runs IdentityStateSynchronizer, which is given the old version, with foreign key
				// enforcement switched off around it.
				if (oldVersion < 8) {
					db.execSQL("pragma foreign_keys = off");
					new IdentityStateSynchronizer(oldVersion).migrate(db);
					db.execSQL("pragma foreign_keys = on");
				}
				// Version 10 adds the feature table for any database older than 10.
				if (oldVersion < 10) {
					// Only databases already at version 8 or 9 get this column added here; older
					// ones went through the version-8 step above instead.
					if (oldVersion >= 8) {
						db.execSQL("alter table user_accounts add column feature_identity_verification "
								+ "integer not null default 0");
					}
					FeatureTable features = tableProvider.getTable(FeatureTable.class);
					features.createTable(db);
				}
				// Runs only for versions 5 through 10; the column gets default 0 so existing rows
				// pass the not null rule.
				if (oldVersion < 11 && oldVersion >= 5) {
					db.execSQL("alter table resource_search_results add column verification_status "
							+ "integer not null default 0");
				}
				// Migrates the account table again only for databases at version 10 or 11.
				if (oldVersion < 12 && oldVersion >= 10) {
					new TableMigrator<>(AccountContract.class).migrate(db);
				}
				// The orphaned_people view is rebuilt, and people migrated again, only for
				// databases that did not just go through the version-6 block, which already did
				// both.
				if (oldVersion < 13) {
					// The view exists only from version 6 on, so it is dropped and recreated in
					// its current form only then.
					if (oldVersion >= 6) {
						db.execSQL("drop view orphaned_people");
						OrphanedPeopleProvider orphanedPeopleProvider = tableProvider.getTable(
								OrphanedPeopleProvider.class);
						db.execSQL("create view orphaned_people as select people.address, people.birth_date, people.city, people.country, people.email, people.employment_status, people.first_name, people.identity_code, people.last_name, people.last_update, people.organization_id, people.person_id, people.postal_code, people.rank, people.source_key, people.territory, people.version from people left outer join team_members on people.person_id = team_members.entity_id and team_members.entity_type = 5 left outer join user_accounts on people.person_id = user_accounts.person_id left outer join join_history on people.person_id = join_history.entity_id and join_history.entity_type = 5 left outer join events on people.person_id = events.entity_id and events.entity_type = 5 where user_accounts.user_account_id is null and team_members.team_member_id is null");
					}
					// For oldVersion 5 or lower, the version-6 block has already run
					// PersonnelSynchronizer in this same upgrade.
					if (oldVersion > 5) {
						new PersonnelSynchronizer(PersonProvider.class).migrate(db);
					}
				}
				// Version 14 drops the image cache table and also removes the files on disk that
				// belonged to it.
				if (oldVersion < 14) {
					db.execSQL("drop table image_cache");
					// Context.getDir creates the directory if it is missing, so the recursive
					// delete always gets a directory to walk.
					deleteRecursively(context.getDir("content_image_cache", Context.MODE_PRIVATE));
				}
				// Equipment and teams are migrated to their current contract layouts.
				if (oldVersion < 16) {
					new TableMigrator<>(EquipmentProvider.class).migrate(db);
					new TableMigrator<>(TeamTable.class).migrate(db);
				}
				// Migrates accounts and incidents, moves the active-account choice out of shared
				// preferences and into the is_active column, then drops remote_incidents.
				if (oldVersion < 17) {
					new TableMigrator<>(AccountContract.class).migrate(db);
					new TableMigrator<>(IncidentProvider.class).migrate(db);
					// The stored name and type default to empty strings, which later count as no
					// active account.
					SharedPreferences prefs = context.getSharedPreferences("STICollector", Context.MODE_PRIVATE);
					String oldName = prefs.getString("accountName", "");
					String oldType = prefs.getString("accountType", "");
					// The preference keys are removed whether or not a matching account exists, so
					// this step is never repeated from preferences.
					prefs.edit().remove("accountName").remove("accountType").apply();
					// Both values must be present. If no user_accounts row matches the pair, the
					// update changes nothing and no account is marked active.
					if (!oldName.isEmpty() && !oldType.isEmpty()) {
						ContentValues account = new ContentValues(1);
						account.put("is_active", true);
						db.update(
								"user_accounts", account, "account_name = ? and account_type = ?",
								new String[] {
									oldName, oldType
								});
					}
					// Dropped only after the incident table migration above has run.
					db.execSQL("drop table remote_incidents");
				}
			}
		}
	}

}
