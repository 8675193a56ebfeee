/*
 * Collects standalone helpers: byte-range comparison and bounds checks, overflow-checked integer
 * arithmetic, range wrapping, Joda field-bound validation, host name canonicalization, coroutine
 * plumbing and a Gson map factory. The coroutine helpers call internal kotlinx.coroutines
 * declarations, which the file-level suppression makes reachable. No function keeps state between
 * calls. The checking helpers either return a value or throw a specific exception when input is
 * out of range.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util

import com.google.gson.internal.ObjectConstructor
import hosts.HostCodec
import java.net.IDN
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.internal.StackFrameContinuation
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import okio.Buffer
import okio.ByteString
import org.joda.time.DateTimeField
import org.joda.time.DateTimeFieldType
import org.joda.time.IllegalFieldValueException

/**
 * Compares length bytes starting at the two offsets. A length of zero returns true. Offsets are
 * not checked, so a range past either array's end throws ArrayIndexOutOfBoundsException.
 */
fun regionMatches(thisOffset: Int, otherOffset: Int, length: Int, array: ByteArray, other: ByteArray): Boolean {
    for (i in 0 until length) {
        if (array[i + thisOffset] != other[i + otherOffset]) {
            return false
        }
    }
    return true
}

/**
 * A null cause cancels with null. A CancellationException cause is passed through as is. Any other
 * throwable is wrapped in a new CancellationException whose cause is the original.
 */
fun ReceiveChannel<*>.cancelConsumed(cause: Throwable?) = cancel(cause?.let {
    val exception = it as? CancellationException
    exception ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) }
})

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The infix or binds tighter than <, so the first test catches a negative offset or byteCount.
    // Checking size - offset instead of offset + byteCount avoids overflow. For example, size 10,
    // offset 4 and byteCount 7 fail because 6 < 7.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

inline infix fun Any?.equalsOrBothNull(other: Any?): Boolean {
    // Identity covers both being null. If only one side is null, the result is false without
    // calling equals.
    return if (this === other) {
        true
    } else if (this != null && other != null) {
        this == other
    } else {
        false
    }
}

/**
 * A non-dispatched continuation always gets a fresh instance. A dispatched one reuses its claimed
 * instance only when resetStateReusable succeeds; otherwise it also gets a fresh instance, built
 * with a different second argument.
 */
fun <T> Continuation<T>.getReusableContinuation(): CancellableContinuationImpl<T> {
    if (this !is DispatchedContinuation<T>) return CancellableContinuationImpl(this, 1)
    val reusable = claimReusableCancellableContinuation()?.takeIf { it.resetStateReusable() }
    if (reusable != null) return reusable
    return CancellableContinuationImpl(this, 2)
}

/**
 * Adds [increment] to [value] and wraps the result into the inclusive range [min]..[max].
 *
 * @param value initial value
 * @param increment amount to increment base value by
 * @param min lower inclusive bound
 * @param max upper inclusive bound
 * @return value within min..max
 */
fun wrapInRange(value: Int, increment: Int, min: Int, max: Int): Int {
    var result = value + increment
    // Equal bounds are rejected too, so the range must hold at least two values.
    if (min >= max) {
        throw IllegalArgumentException("MIN > MAX")
    }
    val range = max - min + 1
    // Results at or above min wrap forward by modulo. For example, value 9, increment 5, min 1 and
    // max 10 give 14, then 1 + 13 % 10 = 4.
    if (result - min >= 0) {
        result = min + (result - min) % range
    } else {
        // Results below min are folded by their distance below min. For example, value 1,
        // increment -3, min 1 and max 10 give -2, a remainder of 3, and so 1 + (10 - 3) = 8.
        val remainder = (result - min) * -1 % range
        result = min
        if (remainder != 0) {
            result = min + (range - remainder)
        }
    }
    return result
}

/**
 * Returns the size of this byte string when [position] holds the default marker -1234567890,
 * otherwise [position] itself.
 */
fun ByteString.resolveDefaultPosition(position: Int): Int {
    if (position == -1234567890) {
        return size
    }
    return position
}

fun safeAddInt(value: Int, addend: Int): Int {
    val result = value + addend
    // Overflow happened exactly when both operands share a sign but the result's sign differs from
    // it. For example, Int.MAX_VALUE + 1 becomes negative and throws.
    if (value xor result < 0 && value xor addend >= 0) {
        throw ArithmeticException("The calculation caused an overflow: $value + $addend")
    }
    return result
}

fun safeAddLong(value: Long, addend: Long): Long {
    val result = value + addend
    if (value xor result < 0L && value xor addend >= 0L) {
        throw ArithmeticException("The calculation caused an overflow: $value + $addend")
    }
    return result
}

fun safeMultiplyInt(value: Int, multiplier: Int): Int {
    // Multiplying in Long holds any product of two Ints, so a range check alone detects overflow.
    val result = value.toLong() * multiplier
    if (result < -2147483648L || result > 2147483647L) {
        throw ArithmeticException("Multiplication overflows an int: $value * $multiplier")
    }
    return result.toInt()
}

fun safeMultiplyLongByInt(scalar: Int, value: Long): Long {
    when (scalar) {
        -1 -> {
            if (value == Long.MIN_VALUE) {
                throw ArithmeticException("Multiplication overflows a long: $value * $scalar")
            }
            return -value
        }
        0 -> return 0L
        1 -> return value
        else -> {
            val scalarLong = scalar.toLong()
            val result = value * scalarLong
            // Dividing the product back by the scalar recovers value only when no overflow
            // occurred. The scalar is never 0 here, because 0 is handled above.
            if (result / scalarLong != value) {
                throw ArithmeticException("Multiplication overflows a long: $value * $scalar")
            }
            return result
        }
    }
}

fun safeMultiplyLong(value: Long, multiplier: Long): Long {
    if (multiplier == 1L) {
        return value
    }
    if (value == 1L) {
        return multiplier
    }
    if (value != 0L && multiplier != 0L) {
        val result = value * multiplier
        // The division test alone misses Long.MIN_VALUE * -1. That product wraps to
        // Long.MIN_VALUE, and dividing by -1 gives Long.MIN_VALUE again, so the pairings with -1
        // are checked explicitly.
        if (result / multiplier != value || value == Long.MIN_VALUE && multiplier == -1L ||
            multiplier == Long.MIN_VALUE && value == -1L
        ) {
            throw ArithmeticException("Multiplication overflows a long: $value * $multiplier")
        }
        return result
    }
    // Reached only when either operand is zero.
    return 0L
}

fun safeNegate(value: Int): Int {
    if (value == Int.MIN_VALUE) {
        throw ArithmeticException("Integer.MIN_VALUE cannot be negated")
    }
    return -value
}

fun safeSubtractLong(value: Long, subtrahend: Long): Long {
    val result = value - subtrahend
    // Subtraction overflows only when the operands differ in sign and the result's sign differs
    // from value. For example, Long.MAX_VALUE - (-1) throws.
    if (value xor result < 0L && value xor subtrahend < 0L) {
        throw ArithmeticException("The calculation caused an overflow: $value - $subtrahend")
    }
    return result
}

fun safeToInt(value: Long): Int {
    // Both bounds are inclusive, matching Int.MIN_VALUE and Int.MAX_VALUE.
    if (-2147483648L > value || value > 2147483647L) {
        throw ArithmeticException("Value cannot fit in an int: $value")
    }
    return value.toInt()
}

/**
 * Returns the canonical form of this host name or IP address, or null if it is not valid.
 */
fun String.toCanonicalHost(): String? {
    val host: String = this
    // Only IPv6 literals contain a colon. Surrounding brackets are stripped before decoding, and a
    // failed decode returns null.
    if (host.contains(":")) {
        val addressBytes = (if (host.startsWith("[") && host.endsWith("]")) {
            HostCodec.decodeIpv6(host, 1, host.length - 1)
        } else {
            HostCodec.decodeIpv6(host, 0, host.length)
        }) ?: return null
        val inetAddress = InetAddress.getByAddress(addressBytes)
        val address = inetAddress.address
        // A 4-byte address means InetAddress turned the decoded bytes into an IPv4 address, which
        // is returned in dotted form below.
        if (address.size == 16) {
            // Find the longest run of at least two zero groups; it is written as "::".
            var longestRunOffset = -1
            var longestRunLength = 0
            var i = 0
            // The scan steps over two-byte groups. runLength counts bytes, so 4 means two zero
            // groups, and the strict > keeps the first of equally long runs.
            while (i < address.size) {
                val runStart = i
                while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                    i += 2
                }
                val runLength = i - runStart
                if (runLength > longestRunLength && runLength >= 4) {
                    longestRunOffset = runStart
                    longestRunLength = runLength
                }
                i += 2
            }
            val result = Buffer()
            i = 0
            // For example, 2001:db8:0:0:0:0:0:1 has a run at offset 4 of length 10. Writing groups
            // 0 and 2, then one colon at the run, jumping to 14 and writing group 14 yields
            // 2001:db8::1.
            while (i < address.size) {
                if (i == longestRunOffset) {
                    result.writeByte(':'.code)
                    i += longestRunLength
                    // A run reaching the end needs a second colon, as in 1::. A run starting at 0
                    // gets its second colon from the next group's separator, as in ::1.
                    if (i == 16) {
                        result.writeByte(':'.code)
                    }
                    continue
                }
                if (i > 0) {
                    result.writeByte(':'.code)
                }
                val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                // Each group is written in hexadecimal without leading zeros.
                result.writeHexadecimalUnsignedLong(group.toLong())
                i += 2
            }
            return result.readUtf8()
        }
        if (address.size != 4) {
            throw AssertionError("Invalid IPv6 address: '$host'")
        }
        return inetAddress.hostAddress
    }
    try {
        // IDN.toASCII converts Unicode labels to ASCII and throws IllegalArgumentException on
        // invalid input, which is caught below and yields null. Locale.US keeps lowercasing
        // independent of the device locale.
        val result = IDN.toASCII(host).lowercase(Locale.US)
        if (result.isEmpty()) {
            return null
        }
        for (i in 0 until result.length) {
            val c = result[i]
            // Rejects control characters, non-ASCII characters and characters that delimit parts
            // of a URL.
            if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                return null
            }
        }
        val length = result.length
        // Names of 254 or more characters skip this block and return null.
        if (1 <= length && length < 254) {
            var labelStart = 0
            while (true) {
                val dot = result.indexOf('.', labelStart)
                val labelLength = if (dot == -1) {
                    result.length - labelStart
                } else {
                    dot - labelStart
                }
                // Every label must be 1 to 63 characters. For example, a..b fails at its empty
                // middle label.
                if (1 > labelLength || labelLength >= 64) {
                    return null
                }
                // Stopping at a final dot accepts a trailing dot, as in example.com., without
                // testing an empty last label.
                if (dot == -1 || dot == result.length - 1) {
                    break
                }
                labelStart = dot + 1
            }
            return result
        }
    } catch (e: IllegalArgumentException) {
    }
    return null
}

fun verifyFieldValueBounds(field: DateTimeField, value: Int, lowerBound: Int, upperBound: Int) {
    // Both bounds are inclusive. The exception reports the field's type together with the rejected
    // value and the bounds.
    if (value < lowerBound || value > upperBound) {
        throw IllegalFieldValueException(field.type, value, lowerBound, upperBound)
    }
}

fun verifyFieldTypeValueBounds(type: DateTimeFieldType, value: Int, lowerBound: Int, upperBound: Int) {
    if (value < lowerBound || value > upperBound) {
        throw IllegalFieldValueException(type, value, lowerBound, upperBound)
    }
}

/**
 * Runs [block] with [value] in [newContext] without dispatching, restoring the thread context afterwards.
 */
suspend fun <T, V> withContextUndispatched(
    newContext: CoroutineContext,
    value: V,
    countOrElement: Any?,
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { uCont ->
    val oldValue = updateThreadContext(newContext, countOrElement)
    // The thread context is restored in finally, so it is undone whether block returns, suspends
    // or throws. Wrapping uCont in StackFrameContinuation gives the block newContext as its
    // context.
    try {
        block.startCoroutineUninterceptedOrReturn(value, StackFrameContinuation(uCont, newContext))
    } finally {
        restoreThreadContext(newContext, oldValue)
    }
}

/**
 * Maps 0..14 and 16 to the next number; every other index, 15 included, maps to 0.
 */
fun mapIndexToCode(index: Int): Int = when (index) {
    0 -> 1
    1 -> 2
    2 -> 3
    3 -> 4
    4 -> 5
    5 -> 6
    6 -> 7
    7 -> 8
    8 -> 9
    9 -> 10
    10 -> 11
    11 -> 12
    12 -> 13
    13 -> 14
    14 -> 15
    16 -> 17
    else -> 0
}

class ConcurrentMapConstructor : ObjectConstructor<Any> {
    /**
     * Each call returns a new, empty map, so constructed objects never share one.
     */
    override fun construct(): Any {
        return ConcurrentHashMap<Any, Any>()
    }
}
