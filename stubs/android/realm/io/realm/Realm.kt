// Stand-in for the Realm runtime (its native library can't load on a host JVM): one in-memory store shared by all instances.
package io.realm

import android.content.Context
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class Realm private constructor() : Closeable {
    private var inTransaction = false

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun beginTransaction() {
        inTransaction = true
    }

    fun commitTransaction() {
        inTransaction = false
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } finally {
            commitTransaction()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(table(clazz) as List<E>)

    /** Stores the object, or copies its fields into the stored one with the same @PrimaryKey, and returns the stored one. */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E?): E {
        checkInTransaction()
        requireNotNull(obj) { "Null objects cannot be copied into Realm" }
        val key = fieldsOf(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
                ?: throw IllegalArgumentException("${obj.javaClass.simpleName} has no @PrimaryKey")
        val table = table(obj.javaClass)
        @Suppress("UNCHECKED_CAST")
        val stored = table.firstOrNull { key.get(it) == key.get(obj) } as E?
        if (stored == null) {
            table.add(obj)
            return obj
        }
        fieldsOf(obj.javaClass).forEach { it.set(stored, it.get(obj)) }
        return stored
    }

    fun <E : RealmObject> copyToRealmOrUpdate(objects: Iterable<E>): List<E> = objects.map { copyToRealmOrUpdate(it) }

    fun deleteAll() {
        checkInTransaction()
        synchronized(store) { store.values.forEach { it.clear() } }
    }

    /** The data stays in memory for the other instances: nothing to release. */
    override fun close() {}

    private fun checkInTransaction() = check(inTransaction) { "Cannot modify Realm data outside of a write transaction" }

    private fun table(clazz: Class<*>): MutableList<Any> = synchronized(store) { store.getOrPut(clazz) { ArrayList() } }

    companion object {
        private val store = HashMap<Class<*>, MutableList<Any>>()
        private var defaultConfiguration: RealmConfiguration? = null

        private var files: java.io.File? = null

        /** A new app files folder (a new install) starts with an empty store. */
        @JvmStatic
        fun init(context: Context) {
            if (defaultConfiguration == null) defaultConfiguration = RealmConfiguration.Builder().build()
            if (context.filesDir != files) synchronized(store) { store.clear() }
            files = context.filesDir
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            checkNotNull(defaultConfiguration) { "Call Realm.init(Context) before using Realm" }
            return Realm()
        }

        /** The stored fields of a model class: its own and its superclasses', less static and @Ignore ones. */
        internal fun fieldsOf(clazz: Class<*>): List<Field> =
                generateSequence(clazz) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
                        .flatMap { it.declaredFields.asSequence() }
                        .filter { !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Ignore::class.java) }
                        .onEach { it.isAccessible = true }
                        .toList()
    }
}

class RealmConfiguration private constructor(val schemaVersion: Long) {
    class Builder {
        private var schemaVersion = 0L

        fun schemaVersion(schemaVersion: Long) = apply { this.schemaVersion = schemaVersion }

        fun build() = RealmConfiguration(schemaVersion)
    }
}

abstract class RealmObject

class RealmList<E> : ArrayList<E>()
