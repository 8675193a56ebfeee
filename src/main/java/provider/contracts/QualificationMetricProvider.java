/*
 * Declares qualification_metrics, which holds keyed values attached to a qualification and deleted
 * with it, each stored as text alongside an integer value_type.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for the {@code qualification_metrics} table. */
public final class QualificationMetricProvider extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/qualification_metrics");
	
	public QualificationMetricProvider() {
		super(contentUri, ImmutableList.of("qualification_metric_id", "qualification_id", "key", "value_type", "value", "description"));
	}

	@Override
	public void createTable(SQLiteDatabase database) {		
		// (qualification_id, key) is unique, so each qualification holds at most one value per
		// key. value is stored as text for every value_type, and key is an integer.
		database.execSQL("create table qualification_metrics (qualification_metric_id integer, qualification_id integer not null references qualifications(qualification_id) on delete cascade," +
			" key integer not null, value_type integer not null, value text not null, description text collate localized," +
			" constraint pk_qualification_metrics primary key (qualification_metric_id), constraint lk_qualification_metrics unique (qualification_id, key))");
		database.execSQL("create index idx_qualification_metrics_qualification_id on qualification_metrics(qualification_id)");
	}

	@Override
	public String getIdColumn() { return "qualification_metric_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/qualification_metric"; }

	@Override
	public String getDirType() { return "vnd.android.cursor.dir/qualification_metric"; }
}
