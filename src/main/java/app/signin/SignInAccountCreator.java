/*
 * Rebuilds a GoogleSignInAccount from a Parcel. createFromParcel reads tagged fields until the
 * parcel position reaches end and stores each value by the field number taken from its header int.
 * It then passes all twelve values to the account constructor. Because a switch dispatches on each
 * field, fields may arrive in any order, and any field that never appears keeps its null or zero
 * default. newArray supplies the typed array that Parcelable.Creator requires.
 */
package app.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class SignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.o(parcel);
        int versionCode = 0;
        String id = null;
        String idToken = null;
        String email = null;
        String displayName = null;
        Uri photoUrl = null;
        String serverAuthCode = null;
        String obfuscatedIdentifier = null;
        ArrayList grantedScopes = null;
        String givenName = null;
        String familyName = null;
        long expirationTime = 0;
        // The loop stops once the read position reaches end, so the number of fields comes from
        // the parcel rather than from a fixed count.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The char cast keeps only the low 16 bits of the header. For example, a header of
            // 0x00050003 selects case 3.
            switch ((char) readInt) {
                case 1:
                    versionCode = SafeParcelReader.k(parcel, readInt);
                    break;
                case 2:
                    id = SafeParcelReader.c(parcel, readInt);
                    break;
                case 3:
                    idToken = SafeParcelReader.c(parcel, readInt);
                    break;
                case 4:
                    email = SafeParcelReader.c(parcel, readInt);
                    break;
                case 5:
                    displayName = SafeParcelReader.c(parcel, readInt);
                    break;
                case 6:
                    photoUrl = SafeParcelReader.b(parcel, readInt, Uri.CREATOR);
                    break;
                case 7:
                    serverAuthCode = SafeParcelReader.c(parcel, readInt);
                    break;
                case 8:
                    // Field 8 is the only long field in this parcel; all the others are ints,
                    // strings, a Uri or a Scope list.
                    expirationTime = SafeParcelReader.l(parcel, readInt);
                    break;
                case 9:
                    obfuscatedIdentifier = SafeParcelReader.c(parcel, readInt);
                    break;
                case 10:
                    grantedScopes = SafeParcelReader.f(parcel, readInt, Scope.CREATOR);
                    break;
                case 11:
                    givenName = SafeParcelReader.c(parcel, readInt);
                    break;
                case 12:
                    familyName = SafeParcelReader.c(parcel, readInt);
                    break;
                // Ids outside 1 to 12 are not stored; they are handed with their header to n.
                default:
                    SafeParcelReader.n(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.g(parcel, end);
        return new GoogleSignInAccount(versionCode, id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTime, obfuscatedIdentifier, grantedScopes, givenName, familyName);
    }

    @Override
    public final Object[] newArray(int i) {
        // The array has length i with every slot null.
        return new GoogleSignInAccount[i];
    }
}
