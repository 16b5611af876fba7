// Stand-in for the online dictionary search service that ScrambleFragment queries (not part of the
// app): an HTTP server on loopback serving search pages computed from the word lists in stubs/words.
package com.sybelor.stubs.dictionary

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

/**
 * Answers `GET /search?pos=noun&language=en|es|br&page=N` (with a Basic Authorization header) with
 * `{ n_results, page_number, results_per_page, n_pages, available_n_pages, results: [ { id,
 * language, headword: { text, pos } } ] }`. The words of language L are the lines of `L.txt` in
 * wordsDir, all nouns; any other pos has none. A missing or non-Basic Authorization header gives
 * 401, an unknown language or a bad page number 400, a page past the end 404.
 *
 * pageSize defaults to 1, so the lists give as many pages as words: the app picks its first page at
 * random up to 600 (en), 700 (br) or 1000 (es) before it learns available_n_pages.
 */
class DictionaryServer @JvmOverloads constructor(
    private val wordsDir: File = defaultWordsDir(),
    private val pageSize: Int = 1
) {

    private var server: HttpServer? = null
    private val words = ConcurrentHashMap<String, List<String>>()

    /** Starts on 127.0.0.1 (port 0: a free one) and returns the search address, e.g. `http://127.0.0.1:PORT/search`. */
    @JvmOverloads
    fun start(port: Int = 0): String {
        check(server == null) { "DictionaryServer already started" }
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        httpServer.createContext("/search") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        httpServer.start()
        server = httpServer
        return "http://127.0.0.1:${httpServer.address.port}/search"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "GET") return send(exchange, 405, error("method not allowed"))
        val auth = exchange.requestHeaders.getFirst("Authorization")?.trim()
        if (auth == null || !auth.startsWith("Basic ") || auth.length == "Basic ".length) {
            return send(exchange, 401, error("missing Basic authorization"))
        }
        val query = parseQuery(exchange.requestURI.rawQuery)
        val language = query["language"] ?: ""
        val all = wordsOf(language) ?: return send(exchange, 400, error("unknown language: $language"))
        val page = (query["page"] ?: "1").toIntOrNull() ?: return send(exchange, 400, error("bad page"))
        val matches = if (query["pos"].let { it == null || it == "noun" }) all else emptyList()
        val pages = (matches.size + pageSize - 1) / pageSize
        if (page < 1 || page > maxOf(pages, 1)) return send(exchange, 404, error("no page $page of $pages"))

        val results = JsonArray()
        matches.withIndex().drop((page - 1) * pageSize).take(pageSize).forEach { (index, word) ->
            results.add(JsonObject().apply {
                addProperty("id", "${language.uppercase()}_${index + 1}")
                addProperty("language", language)
                add("headword", JsonObject().apply {
                    addProperty("text", word)
                    addProperty("pos", "noun")
                })
            })
        }
        send(exchange, 200, JsonObject().apply {
            addProperty("n_results", matches.size)
            addProperty("page_number", page)
            addProperty("results_per_page", pageSize)
            addProperty("n_pages", pages)
            addProperty("available_n_pages", pages)
            add("results", results)
        })
    }

    /** The words of a language, read once; null when the language has no list. */
    private fun wordsOf(language: String): List<String>? {
        if (!language.matches(Regex("[a-z]{2,3}"))) return null
        words[language]?.let { return it }
        val file = File(wordsDir, "$language.txt")
        if (!file.isFile) return null
        val list = file.readLines(Charsets.UTF_8).map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        words[language] = list
        return list
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (name, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }

    /** Non-ASCII letters go out as \u escapes, so the body reads the same whatever charset the client assumes. */
    private fun send(exchange: HttpExchange, status: Int, body: JsonObject) {
        val text = body.toString().map { if (it.code < 0x80) it.toString() else "\\u%04x".format(it.code) }.joinToString("")
        val bytes = text.toByteArray(Charsets.US_ASCII)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** The system property `dictionary.words`, else `stubs/words` from the repo root or from a module folder below it. */
        private fun defaultWordsDir(): File = System.getProperty("dictionary.words")?.let { File(it) }
            ?: listOf(File("stubs/words"), File("../stubs/words")).firstOrNull { it.isDirectory }
            ?: File("stubs/words")

        /** Runs the server alone until the process is stopped: `[port]`, default a free one; prints the search address. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(DictionaryServer().start(args.firstOrNull()?.toInt() ?: 0))
        }
    }
}
