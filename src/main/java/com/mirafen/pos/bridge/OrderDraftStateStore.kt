/*
 * Keeps a single key in a private preferences file. save and clear use commit, which writes
 * synchronously and returns whether the write succeeded. get returns null when nothing has been
 * saved or after clear.
 */
package com.mirafen.pos.bridge

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists the current order draft checkpoint as an opaque string in shared preferences.
 */
class OrderDraftStateStore(context: Context) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
        )

    fun get(): String? = preferences.getString(KEY_PAYLOAD, null)

    fun save(payload: String): Boolean =
        preferences.edit().putString(KEY_PAYLOAD, payload).commit()

    fun clear(): Boolean =
        preferences.edit().remove(KEY_PAYLOAD).commit()

    private companion object {
        const val PREFS_NAME = "POS_ORDER_DRAFT_STATE"
        const val KEY_PAYLOAD = "current_order_checkpoint"
    }
}
