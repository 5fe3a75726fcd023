// Stand-in for Realm's queries and results: conditions read the models' fields by reflection, through list fields too ("users.value").
package io.realm

import java.math.BigDecimal

enum class Sort { ASCENDING, DESCENDING }

class RealmQuery<E : RealmObject> internal constructor(private val table: List<E>) {
    private val conditions = ArrayList<(E) -> Boolean>()

    fun equalTo(fieldName: String, value: Any?) = where(fieldName) { same(it, value) }

    fun notEqualTo(fieldName: String, value: Any?) = where(fieldName) { !same(it, value) }

    fun lessThan(fieldName: String, value: Any) = where(fieldName) { it != null && compare(it, value) < 0 }

    /**
     * Unlike Realm's live, self-updating RealmResults, this holds the objects that matched when
     * findAll ran.
     */
    fun findAll(): RealmResults<E> = RealmResults(synchronized(table) { table.filter(::matches) })

    fun findFirst(): E? = synchronized(table) { table.firstOrNull(::matches) }

    private fun matches(obj: E) = conditions.all { it(obj) }

    /** An object matches when any value at the path (one per element of a list on the way) passes the test. */
    private fun where(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        val path = fieldName.split('.')
        conditions.add { obj -> valuesAt(obj, path).any(test) }
        return this
    }
}

class RealmResults<E> internal constructor(private val items: List<E>) : AbstractList<E>() {
    override val size: Int
        get() = items.size

    override fun get(index: Int): E = items[index]

    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> {
        val ascending = Comparator<E> { a, b ->
            val x = valuesAt(a, listOf(fieldName)).firstOrNull()
            val y = valuesAt(b, listOf(fieldName)).firstOrNull()
            when {
                x == null -> if (y == null) 0 else -1
                y == null -> 1
                else -> compare(x, y)
            }
        }
        return RealmResults(items.sortedWith(if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()))
    }
}

private fun valuesAt(obj: Any?, path: List<String>): List<Any?> = when {
    path.isEmpty() -> listOf(obj)
    obj == null -> emptyList()
    obj is Iterable<*> -> obj.flatMap { valuesAt(it, path) }
    else -> {
        // Realm rejects an unknown field name when the query is built; here it throws only when an
        // object is read, so an empty table never does.
        val field = Realm.fieldsOf(obj.javaClass).firstOrNull { it.name == path[0] }
                ?: throw IllegalArgumentException("${obj.javaClass.simpleName} has no field ${path[0]}")
        valuesAt(field.get(obj), path.drop(1))
    }
}

private fun same(a: Any?, b: Any?) = if (a is Number && b is Number) compare(a, b) == 0 else a == b

@Suppress("UNCHECKED_CAST")
private fun compare(a: Any, b: Any): Int =
        if (a is Number && b is Number) BigDecimal(a.toString()).compareTo(BigDecimal(b.toString()))
        else (a as Comparable<Any>).compareTo(b)
