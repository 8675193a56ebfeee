/*
 * Builds tag bytes for one stored entity on a background thread. doInBackground acquires a
 * provider client, picks the loader that matches the entity's type, loads the entity and releases
 * the client, then serializes the entity with TagSerializer. A database, remote or encoding
 * failure is logged and yields a result with no tag. An entity with no stored row yields a result
 * with a null tag and empty data.
 */
package app.roster;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.belrivia.tags.io.TagWriteException;
import com.belrivia.util.VerifyException;
import com.belrivia.util.providers.DatabaseException;

import app.entity.DecodedTag;
import app.entity.IdentifiedEntity;
import app.tags.convert.TagSerializer;
import app.values.ByteString2;
import app.values.EntityDescriptor;

public class TagCreatorTask extends AsyncTask<EntityDescriptor, Void, TagCreatorTask.TagCreatorResult> {

    public final ContentResolver contentResolver;

    public TagCreatorTask(final Context context) {
        if (context == null) {
            throw new NullPointerException("context is null.");
        }

        contentResolver = context.getContentResolver();
    }

    /**
     * Only the first descriptor is used. A client that cannot be acquired throws VerifyException,
     * and an unsupported entity type throws IllegalArgumentException after the client is released
     * in finally.
     */
    @Override
    public final TagCreatorResult doInBackground(final EntityDescriptor... entities) {
        final EntityDescriptor entity = entities[0];

        final ContentProviderClient client =
                contentResolver.acquireContentProviderClient("com.belrivia.collector.provider");

        if (client == null) {
            throw new VerifyException("Unable to obtain content provider client.");
        }

        IdentifiedEntity tag = null;

        try {
            final EntityLoader<? extends IdentifiedEntity, ?> loader;

            switch (entity.type) {
                case EQUIPMENT :
                    // Direct lookups use the non-joined column sets, whose ID columns match the
                    // base tables queried by ID.
                    loader = new EntityLoader.EquipmentLoader(new ProviderHelper(client), false);

                    break;

                case RESPONDER :
                    loader = new EntityLoader.PersonLoader(new ProviderHelper(client), false);

                    break;

                case TEAM :
                    loader = new EntityLoader.TeamLoader(new ProviderHelper(client));

                    break;

                default :
                    throw new IllegalArgumentException("Unsupported entity type.");
            }

            tag = loader.load(entity);
        }

        catch (final DatabaseException | RemoteException exception) {
            Log.e("TagCreatorTask", "Unable to generate tag for %s.", exception);

            return new TagCreatorResult(entity);
        }

        finally {
            // Runs on every path, including the return in the catch block; serialization below
            // needs only the loaded entity, not the client.
            client.release();
        }

        final byte[] tagData;

        if (tag != null) {
            try {
                tagData = TagSerializer.encode(tag);
            }

            catch (final TagWriteException exception) {
                Log.e("TagCreatorTask", "Unable to get bytes from tag for %s.", exception);

                return new TagCreatorResult(entity);
            }
        }

        else {
            // A null tag means load found no row, and empty data is what the result constructor
            // requires for a null tag.
            tagData = new byte[0];
        }

        return new TagCreatorResult(entity, tag, tagData);
    }

    /**
     * The value doInBackground returns; its two constructors keep tag and data consistent with
     * each other.
     */
    public static final class TagCreatorResult {
        public final boolean hasTag;
        public final ByteString2 tagData;
        public final DecodedTag tag;

        /**
         * Failure result: hasTag is false and the data is empty, and entity is only checked for
         * null.
         */
        public TagCreatorResult(final EntityDescriptor entity) {
            if (entity == null) {
                throw new NullPointerException("entity is null.");
            }

            this.hasTag = false;
            this.tag = null;
            this.tagData = ByteString2.EMPTY;
        }

        /**
         * Success result: hasTag is true even when tag is null, as for a missing entity. A null
         * tag requires empty data and a non-null tag requires non-empty data; otherwise
         * IllegalArgumentException is thrown.
         */
        public TagCreatorResult(
                final EntityDescriptor entity, final IdentifiedEntity tag, final byte[] tagData) {
            this.hasTag = true;
            this.tag = tag;
            this.tagData = ByteString2.copyFrom(tagData);

            final boolean tagDataIsEmpty = ByteString2.EMPTY.equals(this.tagData);

            if (tag == null) {
                if (!tagDataIsEmpty) {
                    throw new IllegalArgumentException("tagData must be empty or null if tag is null.");
                }
            }

            else {
                if (tagDataIsEmpty) {
                    throw new IllegalArgumentException("tagData must not be empty or null if tag is not null.");
                }
            }
        }
    }
}
