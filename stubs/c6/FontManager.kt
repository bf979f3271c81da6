// Stand-in for the engine's font manager.
package c6

abstract class FontManager
