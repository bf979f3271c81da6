package math

object MathUtil {
    /**
     * Smoothstep of t in [0, 1]: 0.5 stays 0.5, 0.25 gives 0.15625.
     */
    fun smooth(t: Float) = t * t * (3f - 2f * t)

    /**
     * Where v lies between min and max, clamped to [0, 1].
     */
    fun normalize(v: Float, min: Float, max: Float) = ((v - min) / (max - min)).coerceIn(0f, 1f)

    /**
     * Linear blend: t = 0 gives a, t = 1 gives b.
     */
    fun mix(a: Float, b: Float, t: Float) = a + (b - a) * t

    /**
     * Maps v from [inMin, inMax] to [outMin, outMax], clamped at the ends.
     */
    fun map(v: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float) = mix(outMin, outMax, normalize(v, inMin, inMax))
}
