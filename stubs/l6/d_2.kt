// Stand-in for the Android font manager of a GL renderer.
package l6

import androidgl.AndroidRenderer

class d_2(val renderer: AndroidRenderer) : c6.b_2()
