// Stand-in for the GL UI manager of an app stage.
package rs.lib.gl.ui

import yo.lib.mp.gl.core.b_2

class w_2(val stage: b_2) : v5.c_2()
