// Stand-in for the projection of landscape parts from 3D to the screen.
package projection

class Projector {
    private var fov = 0f
    private var offsetY = 0f
    private var screenHeight = 0f

    fun setFov(value: Float) {
        fov = value
    }

    fun setOffsetY(value: Float) {
        offsetY = value
    }

    fun setScreenHeight(value: Float) {
        screenHeight = value
    }
}
