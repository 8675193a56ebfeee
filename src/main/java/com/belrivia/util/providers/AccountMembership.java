/*
 * Holds one immutable record tied to an Android Account. A mutable Builder fills the record field
 * by field from cursor columns, and the Builder constructor then copies it into final fields. The
 * Parcel constructor and writeToParcel restore and save the same fields in the same order.
 * Equality and hashing look only at id, so id must be set; the Builder constructor rejects a
 * builder whose id is still -1 or whose account is null.
 */
package com.belrivia.util.providers;

import android.accounts.Account;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.values.EntityDescriptor;
import app.values.ParcelExtensionsKt;

import com.belrivia.util.EntityType;

public final class AccountMembership implements Parcelable {

    public static final class Builder {
        public Account account;
        public EntityDescriptor entity;
        public long id = -1;
        public EntityDescriptor responder;
        public int state = 0;
        public EntityDescriptor owner;
        public int userType;
        public int flags;

        /**
         * Reuses the passed descriptor when its id equals the column value, and otherwise creates
         * a new one. For example, a column holding 42 with an entity of id 42 returns that same
         * object. A null column returns null. A type mismatch throws before the cursor is read.
         */
        public static EntityDescriptor readEntity(EntityType entityType, EntityDescriptor entity, Cursor cursor, int columnIndex) {
            if (entity != null && entity.type != entityType) {
                throw new IllegalArgumentException("Entity types don't match.");
            }

            if (cursor.isNull(columnIndex)) {
                return null;
            }

            long entityId = cursor.getLong(columnIndex);

            if (entity == null || entity.entityId != entityId) {
                entity = new EntityDescriptor(entityType, entityId);
            }

            return entity;
        }

        public final void setAccount(Account account) {
            if (account == null) {
                throw new NullPointerException("account is null.");
            }
            this.account = account;
        }

        /**
         * Any non-zero column value sets the bit and zero clears it. For example, flags 0b0101
         * with flag 0b0010 and value 3 gives 0b0111. Other bits are untouched.
         */
        public final void setFlag(int flag, Cursor cursor, int columnIndex) {
            int value = cursor.getInt(columnIndex);

            if (value != 0) {
                flags |= flag;
            } else {
                flags &= ~flag;
            }
        }

        /**
         * -1 is the builder's unset marker, which the AccountMembership constructor checks for, so
         * it cannot be assigned here.
         */
        public final void setId(long id) {
            if (id == -1) {
                throw new IllegalArgumentException("id is invalid.");
            }
            this.id = id;
        }

        public final void setResponder(int columnIndex, Cursor cursor) {
            responder = readEntity(EntityType.RESPONDER, responder, cursor, columnIndex);
        }

        /**
         * Only 0, 1 and 2 are accepted. Any other value throws and leaves the previous userType in
         * place.
         */
        public final void setUserType(int columnIndex, Cursor cursor) {
            int userType = cursor.getInt(columnIndex);

            switch (userType) {
                case 0:
                case 1:
                case 2:
                    this.userType = userType;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid user type.");
            }
        }
    }

    public static final Creator<AccountMembership> CREATOR = new Creator<AccountMembership>() {
        @Override
        public AccountMembership createFromParcel(Parcel in) {
            return new AccountMembership(in);
        }

        @Override
        public AccountMembership[] newArray(int size) {
            return new AccountMembership[size];
        }
    };
    public final Account account;
    public final EntityDescriptor entity;
    public final long id;
    public final EntityDescriptor responder;
    public final int state;
    public final EntityDescriptor owner;
    public final int userType;
    public final int flags;

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either method alone misaligns
     * every later field.
     */
    public AccountMembership(Parcel in) {
        account = Account.CREATOR.createFromParcel(in);
        entity = ParcelExtensionsKt.readNullableParcelable(in, EntityDescriptor.CREATOR);
        id = in.readLong();
        responder = ParcelExtensionsKt.readNullableParcelable(in, EntityDescriptor.CREATOR);
        state = in.readInt();
        owner = ParcelExtensionsKt.readNullableParcelable(in, EntityDescriptor.CREATOR);
        userType = in.readInt();
        flags = in.readInt();
    }

    /**
     * The other fields are copied as they are, so entity, responder and owner may be null, and
     * state, userType and flags default to 0.
     */
    public AccountMembership(Builder builder) {
        if (builder.account == null) {
            throw new IllegalArgumentException("The account reference is not set.");
        }
        if (builder.id == -1) {
            throw new IllegalArgumentException("The user account ID is not set.");
        }

        account = builder.account;
        entity = builder.entity;
        id = builder.id;
        responder = builder.responder;
        state = builder.state;
        owner = builder.owner;
        userType = builder.userType;
        flags = builder.flags;
    }

    @Override
    public boolean equals(Object object) {
        // Two instances with the same id are equal even when their accounts or other fields
        // differ.
        return this == object || (object instanceof AccountMembership && id == ((AccountMembership) object).id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, then multiplies by 37
        // and adds 29. For example, id 1 gives 66. It uses only id, so it stays consistent with
        // equals.
        return (int) (id ^ (id >>> 32)) * 37 + 29;
    }

    @Override
    public String toString() {
        // Shows only the account, so records sharing an account print the same.
        return account.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags parameter holds the parcel write flags; this.flags is written separately
        // below.
        account.writeToParcel(dest, flags);
        ParcelExtensionsKt.writeNullableParcelable(dest, entity);
        dest.writeLong(id);
        ParcelExtensionsKt.writeNullableParcelable(dest, responder);
        dest.writeInt(state);
        ParcelExtensionsKt.writeNullableParcelable(dest, owner);
        dest.writeInt(userType);
        dest.writeInt(this.flags);
    }

}
