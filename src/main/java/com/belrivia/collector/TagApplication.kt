/*
 * After the version check, deletes the old image cache when upgrading from version 44 or earlier.
 * It then builds an account source that reads the first active row of user_accounts from the local
 * database. The same source is shared by the app-wide OkHttp client holder and the client inside a
 * Picasso singleton, both under the "TAG" label.
 */
package com.belrivia.collector

import android.accounts.Account
import android.content.SharedPreferences
import com.belrivia.web.OkHttpClientHolder
import com.belrivia.web.buildPicassoOkHttpClient
import com.belrivia.web.deleteOldImageCache
import com.belrivia.web.client.BasicAccountSource
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import app.values.CollectorApplication
import provider.contracts.AccountContract
import app.sync.CollectorDbHelper

class TagApplication : CollectorApplication() {
    override fun onVersionChecked(preferences: SharedPreferences, oldVersion: Long, newVersion: Long) {
        if (oldVersion <= 44L)
            deleteOldImageCache(this)

        val accountsUri = AccountContract.contentUri
        val database = CollectorDbHelper.getInstance(this).readableDatabase
        val accountSource = BasicAccountSource(this, accountsUri, database) { db ->
            val columns = arrayOf("account_name", "account_type")
            // Only the first row whose is_active is non-zero is used; with no such row the lambda
            // yields null, and cursor.use closes the cursor on both paths.
            val cursor = db.query("user_accounts", columns, "is_active != 0", null, null, null, null)

            cursor.use {
                if (cursor.moveToFirst()) {
                    val name = cursor.getString(0)
                    val type = cursor.getString(1)
                    Account(name, type)
                } else {
                    null
                }
            }
        }

        OkHttpClientHolder.initialize(this, "TAG", accountSource)

        val builder = Picasso.Builder(this)
        val client = buildPicassoOkHttpClient(this, "TAG", accountSource)
        builder.downloader(OkHttp3Downloader(client))
        val picasso = builder.build()
        // Picasso accepts a singleton only once per process, and only before Picasso.get() has
        // created its default instance.
        Picasso.setSingletonInstance(picasso)
    }
}
