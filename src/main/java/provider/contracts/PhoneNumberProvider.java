/*
 * Declares phone_numbers, where each number belongs to one person and is deleted with that person;
 * the four-column projection covers every table column.
 */
package provider.contracts;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;
import com.belrivia.util.providers.ContentTable;

/** Content provider for {@code PhoneNumber} records. */
public final class PhoneNumberProvider extends ContentTable {

	public static final Uri contentUri = Uri.parse("content://com.belrivia.collector.provider/phone_numbers");
	
	public PhoneNumberProvider() {
		super(contentUri, ImmutableList.of("phone_number_id", "person_id", "class", "number"));
	}
		
	@Override
	public void createTable(SQLiteDatabase database) {
		// A person cannot hold the same number twice, though two people may share one; class and
		// number are both required.
		database.execSQL("create table phone_numbers (phone_number_id integer, person_id integer not null references people(person_id) on delete cascade," +
			" class text not null, number text not null, constraint pk_phone_numbers primary key (phone_number_id), constraint lk_phone_numbers unique (person_id, number))");	
		database.execSQL("create index idx_phone_numbers_person_id on phone_numbers(person_id)");
	}
	
	@Override
	public String getIdColumn() { return "phone_number_id"; }

	@Override
	public String getItemType() { return "vnd.android.cursor.item/phone_number"; }
	
	@Override
	public String getDirType() { return "vnd.android.cursor.dir/phone_number"; }	
}
