/*
 * Declares the equipment table and gives ContentTable its URI, projection, id column and MIME
 * types through the constructor and overrides. Each row belongs to an organization and is unique
 * per organization and identity code. For operation type 4 it names TeamEquipmentView's URI both
 * for notification and as a dependent; other types yield nothing.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for {@code Equipment}. */
public final class EquipmentProvider extends ContentTable {

	/**
	 * Twelve columns; version is in the table but not listed. OrphanedEquipmentProvider reuses
	 * this list, so edits here change that view's projection too.
	 */
	public static final ImmutableList<String> equipmentProjection =
				ImmutableList.ofMany("equipment_id", "organization_id", "identity_code",
					"source_key", "make", "model", "description", "nims_type", "nims_kind", "date_of_manufacture", "in_service_date", "last_update");

	/** The content uri. */
	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/equipment");		

	public EquipmentProvider() {
		super(contentUri, equipmentProjection);
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// equipment_id is the primary key, and source_key is unique when present. The pair
		// (organization_id, identity_code) is unique, so one organization cannot reuse an identity
		// code. make, model and description use the localized collation.
		database.execSQL("create table equipment (equipment_id integer, organization_id integer not null, identity_code text not null, source_key integer unique, make text collate localized, model text collate localized, description text collate localized, nims_type integer not null default 0, nims_kind integer not null default 0, date_of_manufacture text, in_service_date text, last_update integer not null default(0), version integer not null default(0), constraint pk_equipment primary key (equipment_id), constraint lk_equipment unique (organization_id, identity_code), constraint fk_equipment_organizations foreign key (organization_id) references organizations(organization_id))");		
		database.execSQL("create index idx_equipment_organization_id on equipment(organization_id)");
	}

	@Override
	public String getIdColumn() { return "equipment_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/equipment"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/equipment"; }

	@Override
	public Uri[] getNotifyUris(int operationType) {
		// Type 4 maps to TeamEquipmentView's URI; every other type returns a new empty array,
		// never null.
		switch (operationType) {
			case 4: return new Uri[] { TeamEquipmentView.contentUri };
			default: return new Uri[0];
		}
	}

	@Override
	public Uri[] getDependentUris(int operationType) {
		// Dependents are the same URIs as notifications, so a case added above changes both.
		return getNotifyUris(operationType);
	}
}
