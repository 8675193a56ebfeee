/*
 * Makes one change to the table provider's change notification. When an operation of type 2 on an
 * EventProvider handler sets state to 0, the query URI is notified directly, with descendants
 * included, and the superclass handling is skipped. Every other operation is notified by the
 * superclass.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.immutable.ImmutableList;

import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.ProviderQuery;
import com.belrivia.util.providers.TableProvider;

import operations.UpdateOperation;
import provider.contracts.EventProvider;

public final class StateNotifyingProvider extends TableProvider
{
  public StateNotifyingProvider(Context context, CollectorDbHelper accountObserver,
      ImmutableList<Class<? extends ContentTable>> handlerTypes)
  {
    super(context, accountObserver, handlerTypes);
  }

  @Override
  public void notifyChanged(UpdateOperation op, ContentTable handler, SQLiteDatabase db)
  {
    if (op.type != 2 || !(handler instanceof EventProvider)
        || ((ContentValues)op.values).getAsInteger("state") != 0) {
      super.notifyChanged(op, handler, db);
      return;
    }

    // Bypasses the superclass handling and notifies the content resolver directly.
    final Uri table = ((ProviderQuery)op.query).uri;
    // Passing true also notifies observers registered on URIs below this one.
    context.getContentResolver().notifyChange(table, null, true);
  }
}
