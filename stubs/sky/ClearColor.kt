// Stand-in for the sky's clear colour and its reflected variant that water mirrors.
package sky

class ClearColor(var color: Int = 0x87CEEB) {
    class Reflected(val source: ClearColor)
}
