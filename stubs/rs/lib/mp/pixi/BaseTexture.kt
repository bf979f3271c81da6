// Stand-in for the renderer's platform-neutral texture base.
package rs.lib.mp.pixi

abstract class BaseTexture {
    /**
     * Binds the texture to the texture unit.
     */
    abstract fun bind(unit: Int)
}
