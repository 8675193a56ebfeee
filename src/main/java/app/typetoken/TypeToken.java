/*
 * Holds a generic Java type for Gson at runtime. The type comes either from the type argument of a
 * direct anonymous subclass, such as new TypeToken<List<String>>() {}, or from an explicit Type.
 * Both constructors canonicalize the type, derive its raw class and cache its hash. equals
 * compares only canonical types, and hashCode returns the cached hash.
 */
package app.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {
    public final int typeHash;
    public final Class<? super T> rawType;
    public final Type type;

    public TypeToken() {
        // The subclass's generic superclass holds the type argument as written in its declaration.
        Type genericSuperclass = getClass().getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
            // A subclass of a subclass fails this check, because its superclass's raw type is that
            // subclass and not TypeToken.
            if (parameterizedType.getRawType() == TypeToken.class) {
                Type canonicalType = $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
                this.type = canonicalType;
                this.rawType = (Class<? super T>) $Gson$Types.getRawType(canonicalType);
                this.typeHash = canonicalType.hashCode();
                return;
            }
            throw new IllegalStateException("Must only create direct subclasses of TypeToken");
        }
        // A plain Class here means the subclass gave no type argument, so there is no type to
        // capture.
        if (genericSuperclass == TypeToken.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TypeToken) && $Gson$Types.equals(this.type, ((TypeToken<?>)obj).type);
    }

    @Override
    public final int hashCode() {
        return this.typeHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    /**
     * A null type throws NullPointerException before any field is set.
     */
    public TypeToken(Type type) {
        Objects.requireNonNull(type);
        Type canonicalType = $Gson$Types.canonicalize(type);
        this.type = canonicalType;
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(canonicalType);
        this.typeHash = canonicalType.hashCode();
    }
}
