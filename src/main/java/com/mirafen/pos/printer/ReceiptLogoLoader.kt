package com.mirafen.pos.printer

import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Fills PrintRow.imageData for rows that name an imageUrl (the receipt logo). A logo that cannot
 * be fetched, or is larger than MAX_BYTES, stays null, and the encoder then leaves the row out.
 * Fetched logos are cached by URL for the life of the process; failures are not cached.
 */
object ReceiptLogoLoader {
    private const val MAX_BYTES = 512 * 1024
    private val cache = ConcurrentHashMap<String, ByteArray>()
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .callTimeout(5, TimeUnit.SECONDS)
            .build()
    }

    fun resolve(document: PrintDocument): PrintDocument {
        if (document.rows.none { it.imageUrl != null && it.imageData == null }) return document
        return document.copy(rows = document.rows.map { row ->
            val url = row.imageUrl
            if (url == null || row.imageData != null) row else row.copy(imageData = load(url))
        })
    }

    private fun load(url: String): ByteArray? = cache[url] ?: runCatching {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val source = response.body?.source()
            // request() is true when more than MAX_BYTES are available; otherwise the buffer
            // holds the whole body.
            if (!response.isSuccessful || source == null || source.request(MAX_BYTES + 1L)) null
            else source.buffer.readByteArray()
        }
    }.getOrNull()?.takeIf { it.isNotEmpty() }?.also { cache[url] = it }
}
