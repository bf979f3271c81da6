// Stand-in for the engine's scene graph: a display object holding children, which it renders in
// order and hands the stage to.
package rs.lib.mp.pixi

open class GlContainer : GlDisplayObject() {
    val children = ArrayList<GlDisplayObject>()

    fun addChild(child: GlDisplayObject) {
        addChildAt(child, children.size)
    }

    fun addChildAt(child: GlDisplayObject, index: Int) {
        child.parent?.removeChild(child)
        children.add(index.coerceAtMost(children.size), child)
        child.parent = this
        child.setStage(getStage())
    }

    fun removeChild(child: GlDisplayObject) {
        if (!children.remove(child)) return
        child.parent = null
        child.setStage(null)
    }

    override fun setStage(value: Stage?) {
        if (value == null) {
            for (child in children.toList()) child.setStage(null)
            super.setStage(null)
        } else {
            super.setStage(value)
            for (child in children.toList()) child.setStage(value)
        }
    }

    override fun render(transform: FloatArray) {
        super.render(transform)
        if (isDisposed) return
        val t = transform.copyOf()
        t[12] += x * transform[0]
        t[13] += y * transform[5]
        for (child in children.toList()) child.render(t)
    }

    override fun findTouchTarget(gx: Float, gy: Float): GlDisplayObject? {
        for (child in children.asReversed()) {
            child.findTouchTarget(gx, gy)?.let { return it }
        }
        return super.findTouchTarget(gx, gy)
    }

    override fun dispose() {
        if (isDisposed) return
        doBeforeChildrenDispose()
        for (child in children.toList()) child.dispose()
        super.dispose()
    }

    protected open fun doBeforeChildrenDispose() {
    }
}
