package gl

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A 2D vector. The arithmetic returns new vectors; normalize() changes this one.
 */
class Vector2(x: Float = 0f, y: Float = 0f) {
    private val data = floatArrayOf(x, y)

    fun getX() = data[0]

    fun getY() = data[1]

    fun setX(v: Float) {
        data[0] = v
    }

    fun setY(v: Float) {
        data[1] = v
    }

    /**
     * The backing array, for uploading as a uniform.
     */
    fun getData() = data

    /**
     * Rotated by the angle in degrees.
     */
    fun rotate(degrees: Float): Vector2 {
        val a = Math.toRadians(degrees.toDouble())
        val c = cos(a).toFloat()
        val s = sin(a).toFloat()
        return Vector2(data[0] * c - data[1] * s, data[0] * s + data[1] * c)
    }

    fun plus(v: Vector2) = Vector2(data[0] + v.data[0], data[1] + v.data[1])

    fun minus(v: Vector2) = Vector2(data[0] - v.data[0], data[1] - v.data[1])

    fun scaled(f: Float) = Vector2(data[0] * f, data[1] * f)

    fun dot(v: Vector2) = data[0] * v.data[0] + data[1] * v.data[1]

    fun normalize() {
        val length = sqrt(dot(this))
        data[0] /= length
        data[1] /= length
    }
}
