// Stand-in for the platform services: the interaction tracker only logs.
package core

class Platform private constructor() {
    private val interactionTracker = InteractionTracker()

    fun getInteractionTracker(): InteractionTracker = interactionTracker

    companion object {
        private val instance = Platform()

        fun getInstance(): Platform = instance
    }
}

class InteractionTracker {
    fun onUserInteraction() {
        Logger.log("user interaction")
    }
}
