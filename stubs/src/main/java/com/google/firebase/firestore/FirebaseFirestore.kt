// Stand-in for Firebase Cloud Firestore (com.google.firebase:firebase-firestore), which no registry
// here serves: a small document store kept in memory for the process. Only what the app calls.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Random

private val gson = Gson()
private val fieldsType = object : TypeToken<Map<String, Any?>>() {}.type
private val storeType = object : TypeToken<Map<String, Map<String, Map<String, Any?>>>>() {}.type

/**
 * One store for the process, shared by every getInstance(). When the JVM system property
 * `firestore.data` names a JSON file `{ "collection": { "docId": { fields } } }`, the store starts
 * with that data.
 */
class FirebaseFirestore private constructor() {

    // collection name -> document id -> fields, each kept in the order written
    private val collections = LinkedHashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun read(collection: String, id: String): Map<String, Any?>? =
        synchronized(collections) { collections[collection]?.get(id) }

    internal fun write(collection: String, id: String, fields: Map<String, Any?>) {
        synchronized(collections) { collections.getOrPut(collection) { LinkedHashMap() }[id] = fields }
    }

    internal fun ids(collection: String): List<String> =
        synchronized(collections) { collections[collection]?.keys?.toList() ?: emptyList() }

    private fun load(path: String) {
        val file = File(path)
        check(file.isFile) { "firestore.data names no file: ${file.absolutePath}" }
        val data: Map<String, Map<String, Map<String, Any?>>> = file.reader(Charsets.UTF_8).use { gson.fromJson(it, storeType) }
        data.forEach { (collection, documents) -> documents.forEach { (id, fields) -> write(collection, id, fields) } }
    }

    companion object {
        private val shared: FirebaseFirestore by lazy {
            FirebaseFirestore().apply { System.getProperty("firestore.data")?.let { load(it) } }
        }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, path, documentPath)

    /** A reference to a new document with a generated 20-character id, as Firestore makes them. */
    fun document(): DocumentReference = document(autoId())

    /** Stand-in only (tests): the ids of the documents held, oldest first, so generated ids can be found. */
    fun documentIds(): List<String> = firestore.ids(path)

    private fun autoId(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return (1..20).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    private companion object {
        val random = Random()
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collection: String,
    private val id: String
) {

    /** Replaces the document with the fields of a map or object (copied through Gson). */
    fun set(data: Any): Task<Void> {
        val fields: Map<String, Any?> = gson.fromJson(gson.toJsonTree(data), fieldsType)
        firestore.write(collection, id, fields)
        return Tasks.forResult(null)
    }

    /** The document as stored now; a missing document gives a snapshot whose exists() is false. */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(firestore.read(collection, id)))
}

class DocumentSnapshot internal constructor(private val fields: Map<String, Any?>?) {

    fun exists(): Boolean = fields != null

    /** The fields mapped onto valueType by Gson (so @SerializedName applies); null when the document is missing. */
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { gson.fromJson(gson.toJsonTree(it), valueType) }
}

/** Marks classes whose extra document fields are ignored; Gson ignores them anyway. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties
