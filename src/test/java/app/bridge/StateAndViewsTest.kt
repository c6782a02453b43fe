/*
 * Checks ProxyAdapter in roles other than channel handling. Some delegates are created from a
 * number alone: a main-looper Handler and two maps. Other roles cover a cache-state update rule, a
 * flow built from a suspend block, and wrappers over a render holder, a list layout manager, a
 * cascading popup, image decoding and the work database's job id counter. Timing is driven through
 * the main looper's shadow, so posted and delayed messages run only where a test idles it, and the
 * clock advances by exactly the durations given.
 */
package app.bridge

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import androidx.work.impl.WorkDatabase
import cache.*
import flow.EventCollector
import images.ImageInfo
import io.flutter.embedding.engine.renderer.i_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import popup.CascadingPopup
import popup.MenuEntry
import popup.MenuModel
import recycler.ItemLayoutParams
import recycler.ListLayoutManager
import render.RenderHolder
import work.SettingEntry
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StateAndViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun asyncMainHandlerAndMaps() {
        // The delegate is expected to be a Handler on the main looper whose messages are marked
        // asynchronous.
        val handler = ProxyAdapter(2).delegate as Handler
        var ran = false
        val message = Message.obtain(handler) { ran = true }
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous && handler.looper == Looper.getMainLooper())
        // The message runs only once the looper is idled here.
        this.mainLooper.idle()
        assertTrue(ran)
        assertTrue(ProxyAdapter(8).delegate is HashMap<*, *>)
        @Suppress("UNCHECKED_CAST")
        val lru = ProxyAdapter(27).delegate as LinkedHashMap<Any?, Any?>
        lru["a"] = 1
        lru["b"] = 2
        lru["a"]
        assertEquals(listOf("b", "a"), lru.keys.toList())
    }

    @Test
    fun cacheStateFollowsTheUpdateRule() {
        val adapter = ProxyAdapter(5)
        assertSame(EmptyState.INSTANCE, adapter.getCurrentState())
        val data3 = DataState(3)
        val data9 = DataState(9)
        // Traced: 1 and then 3 replace the current state, and the older 2 is ignored. A second
        // version-3 state is ignored too, so data3 itself stays. Failed and closed states do not
        // replace data, and 9 wins.
        val seen = listOf(DataState(1), data3, DataState(2), DataState(3), FailedState(), ClosedState(), data9).map {
            adapter.updateState(it)
            adapter.getCurrentState()
        }
        assertEquals(listOf(1, 3, 3, 3, 3, 3, 9), seen.map { it!!.version })
        assertSame(data3, seen[3])
        assertSame(data9, adapter.getCurrentState())
        val data2 = DataState(2)
        // Starting from empty, a failed state does not stop a later data state from taking over.
        assertSame(data2, ProxyAdapter(5).apply { updateState(FailedState()); updateState(data2) }.getCurrentState())
        val closed = ClosedState()
        // A closed state is kept even when newer data follows.
        assertSame(closed, ProxyAdapter(5).apply { updateState(closed); updateState(FailedState()); updateState(data9) }.getCurrentState())
    }

    @Test
    fun eventFlowPassesValuesAndReleasesTheCollector() = runBlocking {
        val got = ArrayList<Any?>()
        val collector = object : EventCollector {
            override suspend fun emit(value: Any?) { got.add(value) }
        }
        // The block runs with the collector as receiver, and each emit reaches it in order.
        ProxyAdapter { emit(1); emit(2) }.collect(collector)
        assertEquals(listOf<Any?>(1, 2), got)
        var leaked: EventCollector? = null
        // The block's exception comes out of collect, and the emitter it leaked refuses any later
        // emit with IllegalStateException.
        val thrown = runCatching { ProxyAdapter { leaked = this; throw IllegalArgumentException() }.collect(collector) }
        assertTrue(thrown.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { leaked!!.emit(3) }.exceptionOrNull() is IllegalStateException)
        // Emitting from another dispatcher is expected to fail with IllegalStateException before
        // any value arrives, so got stays [1, 2].
        val other = runCatching { ProxyAdapter { withContext(Dispatchers.Default) { emit(4) } }.collect(collector) }
        assertTrue(other.exceptionOrNull() is IllegalStateException)
        assertEquals(listOf<Any?>(1, 2), got)
    }

    @Test
    fun rendererIsSetAndCleared() {
        val holder = RenderHolder()
        val adapter = ProxyAdapter(0, holder)
        val renderer = object : i_2 {}
        // setRenderer stores into the holder and clearListener empties it again.
        adapter.setRenderer(renderer)
        assertSame(renderer, holder.renderer)
        adapter.clearListener()
        assertNull(holder.renderer)
    }

    @Test
    fun listBoundsComeFromTheParentAndTheItemLayout() {
        val parent = object : ViewGroup(this.context) {
            override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
        }
        parent.setPadding(12, 0, 24, 0)
        val child = View(this.context)
        parent.addView(child, ItemLayoutParams(250, 40).apply { leftMargin = 6; rightMargin = 6; decorInsets.set(4, 0, 4, 0) })
        parent.layout(0, 0, 1080, 100)
        child.layout(50, 0, 300, 40)
        val adapter = ProxyAdapter(0, ListLayoutManager(parent))
        // Traced: start is the left padding 12, and end is 1080 minus the right padding 24, giving
        // 1056. The left offset is the child's left 50 minus margin 6 and inset 4, giving 40. The
        // right offset is its right 300 plus 6 and 4, giving 310.
        assertEquals(listOf(12, 1056, 40, 310), listOf(adapter.getParentStart(), adapter.getParentEnd(), adapter.getLeftOffset(child), adapter.getRightOffset(child)))
        assertSame(child, adapter.getChildView(0))
    }

    @Test
    fun hoverOpensTheSubmenuAfterTheDelayUnlessCancelled() {
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
        val (a, b, sub) = List(3) { MenuModel() }
        popup.show(a)
        popup.show(b)
        val adapter = ProxyAdapter(0, popup)
        // Hovering an entry of a that holds sub should, after the delay, close the menus after a
        // (here b) and open sub.
        adapter.scheduleDelayedDispatch(a, MenuEntry(true, sub))
        // Nothing has changed at 199 ms; one more millisecond reaches the 200 ms delay.
        this.mainLooper.idleFor(Duration.ofMillis(199))
        assertEquals(listOf(a, b), popup.shownMenus.map { it.menu })
        this.mainLooper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf(a, sub), popup.shownMenus.map { it.menu })
        // An entry built with false, and a menu that is not shown, both leave the shown menus
        // alone.
        adapter.scheduleDelayedDispatch(sub, MenuEntry(false, MenuModel()))
        adapter.scheduleDelayedDispatch(MenuModel(), MenuEntry(true, MenuModel()))
        this.mainLooper.idleFor(Duration.ofMillis(200))
        assertEquals(listOf(a, sub), popup.shownMenus.map { it.menu })
        var other = false
        adapter.scheduleDelayedDispatch(a, MenuEntry(true, MenuModel()))
        // A foreign callback on the same handler must survive the cancel below, which should drop
        // only the popup's pending open for a.
        popup.hoverHandler.postDelayed({ other = true }, 100)
        adapter.cancelScheduled(a, MenuEntry(true, null))
        this.mainLooper.idleFor(Duration.ofMillis(300))
        assertTrue(other)
        assertEquals(listOf(a, sub), popup.shownMenus.map { it.menu })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageIsDecodedAndBadBytesGiveNull() {
        val png = ByteArrayOutputStream()
        // Native graphics mode makes compress write real PNG bytes for a 3x2 bitmap, which
        // decodeImage must read back at that size.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val adapter = ProxyAdapter(0, null)
        val bitmap = adapter.decodeImage(ByteBuffer.wrap(png.toByteArray()), ImageInfo())!!
        assertEquals(listOf(3, 2), listOf(bitmap.width, bitmap.height))
        // Four bytes that are no image give null rather than an exception.
        assertNull(adapter.decodeImage(ByteBuffer.wrap(byteArrayOf(1, 2, 3, 4)), ImageInfo()))
    }

    @Test
    fun jobSchedulerIdsCountUpAndWrap() {
        val database = WorkDatabase()
        val adapter = ProxyAdapter(0, database)
        assertEquals(listOf(0, 1, 2), List(3) { adapter.nextJobSchedulerId(10) })
        // Stores 5 as the next id; with a maximum of 3 that value is out of range, so numbering
        // restarts at 0.
        database.j().o(SettingEntry("next_job_scheduler_id", 5))
        assertEquals(listOf(0, 1), List(2) { adapter.nextJobSchedulerId(3) })
        // A stored id equal to the maximum, Int.MAX_VALUE, is still handed out, and the next one
        // wraps to 0 instead of overflowing.
        database.j().o(SettingEntry("next_job_scheduler_id", Int.MAX_VALUE.toLong()))
        assertEquals(listOf(Int.MAX_VALUE, 0), List(2) { adapter.nextJobSchedulerId(Int.MAX_VALUE) })
    }
}
