/*
 * Identifies one entity by its type and a numeric id, and passes through Android Parcels. The hash
 * is fixed at construction from both fields. The parcel form writes hash, id and type code in that
 * order, and the Parcel constructor reads them back in the same order.
 */
package app.values;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrivia.util.EntityType;

import java.util.Objects;

public final class EntityDescriptor implements Parcelable {

    public static final Parcelable.Creator<EntityDescriptor> CREATOR = new Parcelable.Creator<EntityDescriptor>() {

        @Override
        public EntityDescriptor createFromParcel(Parcel p) {
            return new EntityDescriptor(p);
        }

        @Override
        public EntityDescriptor[] newArray(int size) {
            return new EntityDescriptor[size];
        }
    };

    public final int hash;

    public final long entityId;

    public final EntityType type;

    public EntityDescriptor(EntityType type, long entityId) {
        this.type = Objects.requireNonNull(type, "type is null.");
        // An id of -1 is rejected here, and again when reading from a parcel.
        if (entityId == -1) throw new IllegalArgumentException("id is invalid.");
        this.entityId = entityId;
        // Computed once here from the type code, so the value is the same in every process. The
        // parcel constructor recomputes it the same way.
        this.hash = 23273 + (37 * type.getCode() + (int) (entityId ^ (entityId >>> 32)));
    }

    public EntityDescriptor(Parcel p) {
        // Skips the stored hash; it is recomputed below from id and type.
        p.readInt();
        entityId = p.readLong();
        type = EntityType.checkCode(p.readInt());
        hash = 23273 + (37 * type.getCode() + (int) (entityId ^ (entityId >>> 32)));
        if (entityId == -1) throw new IllegalArgumentException("Invalid ID.");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Two descriptors are equal only for the same id and the same type. The hash follows from
        // these fields and is not compared.
        return (obj != null && EntityDescriptor.class.equals(obj.getClass()))
                && entityId == ((EntityDescriptor) obj).entityId
                && type == ((EntityDescriptor) obj).type;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return "EntityDescriptor(entityType=" + type + ",id=" + entityId + ")";
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(hash);
        p.writeLong(entityId);
        // The type goes out as its integer code, which checkCode turns back into an EntityType on
        // read.
        p.writeInt(type.getCode());
    }
}
