package gl

/**
 * A 3D vector, mostly an RGB colour with channels in [0, 1].
 */
class Vector3(val x: Float, val y: Float, val z: Float) {
    /**
     * From a colour 0xRRGGBB.
     */
    constructor(color: Int) : this(
        (color shr 16 and 0xFF) / 255f,
        (color shr 8 and 0xFF) / 255f,
        (color and 0xFF) / 255f
    )

    /**
     * Multiplied component by component.
     */
    fun multiply(v: Vector3) = Vector3(x * v.x, y * v.y, z * v.z)

    fun times(f: Float) = Vector3(x * f, y * f, z * f)

    fun plus(v: Vector3) = Vector3(x + v.x, y + v.y, z + v.z)
}
