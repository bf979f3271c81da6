package gl

import kotlin.math.cos
import kotlin.math.sin

/**
 * A 4D vector, also used for an RGBA colour and for a 2x2 matrix. The arithmetic returns new
 * vectors.
 */
class Vector4(x: Float, y: Float, z: Float, w: Float) {
    private val data = floatArrayOf(x, y, z, w)

    constructor() : this(0f, 0f, 0f, 0f)

    /**
     * All four components set to v.
     */
    constructor(v: Float) : this(v, v, v, v)

    /**
     * a as x and y, b as z and w.
     */
    constructor(a: Vector2, b: Vector2) : this(a.getX(), a.getY(), b.getX(), b.getY())

    constructor(xyz: Vector3, w: Float) : this(xyz.x, xyz.y, xyz.z, w)

    fun getX() = data[0]

    fun getY() = data[1]

    fun getZ() = data[2]

    fun getW() = data[3]

    fun setX(v: Float) {
        data[0] = v
    }

    fun setY(v: Float) {
        data[1] = v
    }

    fun setZ(v: Float) {
        data[2] = v
    }

    fun setW(v: Float) {
        data[3] = v
    }

    fun getComponent(i: Int) = data[i]

    fun setComponent(i: Int, v: Float) {
        data[i] = v
    }

    /**
     * The backing array, for uploading as a uniform.
     */
    fun getData() = data

    fun getXyz() = Vector3(data[0], data[1], data[2])

    fun setXyz(v: Vector3) {
        data[0] = v.x
        data[1] = v.y
        data[2] = v.z
    }

    /**
     * x and y exchanged.
     */
    fun swapped() = Vector4(data[1], data[0], data[2], data[3])

    fun plus(v: Vector4) = Vector4(data[0] + v.data[0], data[1] + v.data[1], data[2] + v.data[2], data[3] + v.data[3])

    fun times(f: Float) = Vector4(data[0] * f, data[1] * f, data[2] * f, data[3] * f)

    fun minus(f: Float) = Vector4(data[0] - f, data[1] - f, data[2] - f, data[3] - f)

    companion object {
        /**
         * The 2x2 rotation matrix for the angle in radians, column by column.
         */
        fun rotationMatrix(angle: Float): Vector4 {
            val c = cos(angle)
            val s = sin(angle)
            return Vector4(c, s, -s, c)
        }
    }
}
