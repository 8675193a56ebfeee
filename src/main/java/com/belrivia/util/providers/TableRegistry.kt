/*
 * Process-wide cache that creates each ContentTable subclass by reflection on first request and
 * returns that same instance on every later call.
 */
package com.belrivia.util.providers

import java.lang.reflect.InvocationTargetException

object TableRegistry {

    private val tables: MutableMap<Class<*>, ContentTable> = mutableMapOf()

    /**
     * Gets an instance of the specified table class.
     *
     * The table is assumed to have a public default constructor. Instances are cached.
     */
    @JvmStatic
    fun <T : ContentTable> getTable(tableClass: Class<T>): T {
        // Locking the map makes lookup and creation one step, so concurrent first calls for a
        // class build only one instance.
        synchronized(tables) {
            var table = tables[tableClass]
            if (table == null) {
                // Every reflection failure becomes an IllegalArgumentException, and an exception
                // thrown by the constructor itself arrives wrapped in InvocationTargetException.
                table = try {
                    tableClass.getConstructor().newInstance()
                } catch (e: IllegalAccessException) {
                    throw IllegalArgumentException("Class constructor is not accessible.", e)
                } catch (e: NoSuchMethodException) {
                    throw IllegalArgumentException("Table class does not have a public no-args constructor.")
                } catch (e: InstantiationException) {
                    throw IllegalArgumentException("Class is not a valid Table derivative.", e)
                } catch (e: InvocationTargetException) {
                    throw IllegalArgumentException("Class threw an exception during initialization.", e)
                } as ContentTable
                tables[tableClass] = table
            }
            // The unchecked cast holds because each entry is stored under its own class as the
            // key.
            return table as T
        }
    }

}
