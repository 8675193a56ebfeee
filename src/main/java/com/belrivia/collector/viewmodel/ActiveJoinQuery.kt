package com.belrivia.collector.viewmodel

import java.util.concurrent.Callable

class ActiveJoinQuery(
    private val outer: ContentQueryLiveData<Long>,
    private val userAccountId: Long,
    private val flags: Int
) : Callable<Long> {
    override fun call(): Long? {
        // Stays null when the account has no active join row; only the first matching row is read.
        var activeJoinId: Long? = null
        outer.database.query(
            "join_history",
            arrayOf("_id"),
            "user_accounts_id = ? and is_active != 0",
            arrayOf(userAccountId.toString()),
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                activeJoinId = cursor.getLong(0)
            }
        }

        // The result is handed on through the handler instead of being delivered from this thread.
        // Only the result of the latest load is set; an older generation is dropped.
        val result = activeJoinId
        outer.handler.post {
            if (outer.latestGeneration == flags) outer.deliver(result)
        }
        return activeJoinId
    }
}
