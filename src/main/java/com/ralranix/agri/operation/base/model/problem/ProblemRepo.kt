/*
 * Keeps problems keyed by id in insertion order. It answers counts and lists of problems that are
 * both enabled and active, with an optional category filter. Every operation locks on the
 * repository instance, so calls from different threads run one at a time. The map holds the
 * caller's Problem objects themselves, so later changes to their state or enabled flag show up in
 * queries without another put.
 */
package com.ralranix.agri.operation.base.model.problem

class ProblemRepo {

    /**
     * Putting an id that is already stored replaces the value but keeps the entry's original
     * position in iteration order.
     */
    private val mHash: HashMap<String, Problem> = LinkedHashMap()

    fun put(problem: Problem) {
        synchronized(this) {
            // A problem with a null id throws here.
            mHash[problem.id!!] = problem
        }
    }

    fun remove(problem: Problem) {
        synchronized(this) {
            // Removal matches by id rather than by instance, and a null id removes nothing.
            problem.id?.let { mHash.remove(it) }
        }
    }

    fun getProblemCount(): Int {
        var count = 0
        synchronized(this) {
            mHash.forEach { entry: Map.Entry<String, Problem> ->
                val value = entry.value
                if (value.enabled && value.hasProblem()) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * type is compared with each problem's category.
     */
    fun getProblemCount(type: Int): Int {
        var count = 0
        synchronized(this) {
            mHash.forEach { entry: Map.Entry<String, Problem> ->
                val value = entry.value
                if (value.enabled && value.hasProblem() && value.category == type) {
                    count++
                }
            }
        }
        return count
    }

    fun getProblems(): List<Problem> {
        synchronized(this) {
            // The result is a new list, so callers can iterate it outside the lock, but its
            // elements are the stored instances.
            val result: ArrayList<Problem> = ArrayList()
            mHash.forEach { entry: Map.Entry<String, Problem> ->
                val value = entry.value
                if (value.enabled && value.hasProblem()) {
                    result.add(value)
                }
            }
            return result
        }
    }

    fun getProblems(type: Int): List<Problem> {
        synchronized(this) {
            val result: ArrayList<Problem> = ArrayList()
            mHash.forEach { entry: Map.Entry<String, Problem> ->
                val value = entry.value
                if (value.enabled && value.hasProblem() && value.category == type) {
                    result.add(value)
                }
            }
            return result
        }
    }
}
