/*
 * Checks TTPAdProviderInitializer's once-only start. Only the first performOnce caller gets
 * initCallback, and later callers are held until onPerformEndCallback, which ends all held callers
 * in arrival order. A caller arriving after the end gets endCallback at once.
 */
package com.privotec.ttplugins.ttpcore.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TTPAdProviderInitializerTest {
    private val calls = mutableListOf<String>()

    private fun caller(name: String) = object : TTPAdProviderInitializer.Listener {
        override fun initCallback() {
            calls += "init $name"
        }

        override fun endCallback() {
            calls += "end $name"
        }
    }

    @Test
    fun firstCallerOnlyInitialisesAndLateCallersEndAtOnce() {
        val initializer = TTPAdProviderInitializer()
        initializer.performOnce(caller("first"))
        initializer.performOnce(caller("second"))
        assertEquals(listOf("init first"), calls)
        assertFalse(initializer.didFinishPerformOnce())

        initializer.onPerformEndCallback()
        initializer.performOnce(caller("late"))
        assertEquals(listOf("init first", "end first", "end second", "end late"), calls)
        assertTrue(initializer.didFinishPerformOnce())
    }
}
