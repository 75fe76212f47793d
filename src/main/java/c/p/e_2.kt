/*
 * Continuation that drives a flow collector: invokeSuspend stores the incoming result, sets the
 * sign bit of label, then calls the collector's emit with null and passes itself as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package c.p

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class e_2(@JvmField val c: FlowCollector<Any?>, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    /**
     * 在状态机切换之前协程的结果
     */
    @JvmField
    var result: Result<Any?>? = null

    /**
     * 下一个需要切换的状态
     */
    @JvmField
    var label: Int = 0

    @JvmField
    var e: Any? = null

    @JvmField
    var f: Any? = null

    @JvmField
    var m: Any? = null

    @JvmField
    var n: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // 以本续体调用收集器的挂起方法 emit
        val emit: suspend (Any?) -> Unit = c::emit
        // Suspend functions take their continuation as a trailing argument, so this cast lets emit
        // be called directly, and its return value goes straight back.
        return (emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
