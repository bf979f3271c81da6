package location

object LocationIds {
    /**
     * The plain numeric form of a location id: "gn:498817" -> "498817".
     */
    fun normalize(id: String): String = id.removePrefix("gn:")
}
