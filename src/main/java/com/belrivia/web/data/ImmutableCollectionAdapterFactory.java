/*
 * Supplies Gson adapters for parameterized ImmutableList and ImmutableSet types. create looks up
 * the element adapter from the same Gson instance and wraps it in a list or set adapter. Both
 * adapters share ImmutableCollectionAdapter, whose read and write logic depends only on
 * createBuilder and createEmptyCollection. On write, a null or empty collection becomes JSON null.
 * On read, JSON null becomes the shared empty collection, so an empty collection round-trips as
 * empty rather than as null.
 */
package com.belrivia.web.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

import app.immutable.ImmutableCollection;
import app.immutable.ImmutableList;
import app.immutable.ImmutableSet;

public final class ImmutableCollectionAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings( "unchecked" )
    @NonNull
    private static < E > ImmutableListAdapter< E > newImmutableListAdapter( @NonNull final TypeAdapter< E > elementAdapter ) {
        // The raw construction and unchecked cast stay inside this helper, so create only passes
        // an element adapter.
        return new ImmutableListAdapter( elementAdapter );
    }
    @SuppressWarnings( "unchecked" )
    @NonNull
    private static < E > ImmutableSetAdapter< E > newImmutableSetAdapter( @NonNull final TypeAdapter< E > elementAdapter ) {
        return new ImmutableSetAdapter( elementAdapter );
    }
    @Nullable
    @Override
    public < T > TypeAdapter< T > create( @NonNull final Gson gson, @NonNull final TypeToken< T > type ) {
        // Only parameterized types qualify. A raw ImmutableList has no type argument to find an
        // element adapter for, so it falls through to the null return.
        final Type rawType = type.getType();
        if( rawType instanceof ParameterizedType ) {
            final Class< ? super T > icType = type.getRawType();
            // The raw classes are compared exactly, so other ImmutableCollection types and
            // subclasses are not matched.
            if( ( icType == ImmutableList.class ) || ( icType == ImmutableSet.class ) ) {
                // Index 0 is the only type argument; for ImmutableList<HistoryEvent> it is
                // HistoryEvent. Its adapter comes from gson, so any adapter registered for the
                // element type is used.
                final Type elementType = ( (ParameterizedType) rawType ).getActualTypeArguments()[ 0 ];
                @SuppressWarnings( { "unchecked", "rawtypes" } ) final TypeAdapter< T > elementAdapter = (TypeAdapter< T >) gson.getAdapter( TypeToken.get( elementType ) );
                //noinspection unchecked,rawtypes
                return ( icType == ImmutableList.class ) ? (TypeAdapter< T >)( newImmutableListAdapter( (TypeAdapter)elementAdapter ) ) : (TypeAdapter< T >)( newImmutableSetAdapter( (TypeAdapter) elementAdapter ) );
            }
        }
        // Returning null tells Gson this factory declines the type, and Gson tries its other
        // factories.
        return null;
    }
    public static final class ImmutableListAdapter< E > extends ImmutableCollectionAdapter< ImmutableList< E >, E > {
        public ImmutableListAdapter( final TypeAdapter< E > elementAdapter ) {
            super( elementAdapter );
        }
        @NonNull
        @Override
        public ImmutableCollection.Builder< E > createBuilder() {
            return new ImmutableList.ListBuilder<>( 4 );
        }
        @SuppressWarnings( "unchecked" )
        @NonNull
        @Override
        public ImmutableList< E > createEmptyCollection() {
            // The unchecked cast holds because an empty list has no elements of any type.
            return (ImmutableList< E >) ImmutableList.EMPTY;
        }
    }
    public static final class ImmutableSetAdapter< E > extends ImmutableCollectionAdapter< ImmutableSet< E >, E > {
        public ImmutableSetAdapter( final TypeAdapter< E > elementAdapter ) {
            super( elementAdapter );
        }
        @NonNull
        @Override
        public ImmutableCollection.Builder< E > createBuilder() {
            return new ImmutableSet.SetBuilder<>();
        }
        @SuppressWarnings( "unchecked" )
        @NonNull
        @Override
        public ImmutableSet< E > createEmptyCollection() {
            return (ImmutableSet< E >) ImmutableSet.EMPTY;
        }
    }
    /**
     * Subclasses pair a builder with its matching empty constant. This base class holds the
     * element adapter and does all the JSON traversal.
     */
    public static abstract class ImmutableCollectionAdapter< C extends ImmutableCollection< E >, E > extends TypeAdapter< C > {
        public ImmutableCollectionAdapter( final TypeAdapter< E > elementAdapter ) {
            this.elementAdapter = elementAdapter;
        }
        /**
         * Creates a new collection builder.
         *
         * @return a collection builder.
         */
        @NonNull
        public abstract ImmutableCollection.Builder< E > createBuilder();
        /**
         * Creates a new, empty collection.
         *
         * @return an empty collection.
         */
        @NonNull
        public abstract C createEmptyCollection();

        @Override
        public C read( @NonNull final JsonReader in ) throws IOException {
            if( in.peek() == JsonToken.NULL ) {
                in.nextNull();
                // JSON null reads as the empty collection and never as Java null.
                return createEmptyCollection();
            } else {
                final ImmutableCollection.Builder< E > builder = createBuilder();
                in.beginArray();
                while( in.hasNext() ) {
                    final E element = this.elementAdapter.read( in );
                    // Elements that decode to null are dropped, so the array [a, null, b] yields a
                    // two-element collection.
                    if( null != element ) {
                        builder.add( element );
                    }
                }
                in.endArray();
                // build returns ImmutableCollection. The cast to C holds because each subclass
                // pairs a list builder with ImmutableList and a set builder with ImmutableSet.
                @SuppressWarnings( "unchecked" ) final C collection = (C)builder.build();
                return collection;
            }
        }
        @Override
        public final void write( final JsonWriter out, @Nullable final C collection ) throws IOException {
            if( null != collection ) {
                // An empty collection skips the array and falls through to JSON null, not [],
                // which read later maps back to createEmptyCollection.
                if( !collection.isEmpty() ) {
                    out.beginArray();
                    for( final E element : collection ) {
                        this.elementAdapter.write( out, element );
                    }
                    out.endArray();
                    return;
                }
            }
            out.nullValue();
        }
        private final TypeAdapter< E > elementAdapter;
    }
}
