// Stand-in for the GL UI manager of an app stage.
package rs.lib.gl.ui

import yo.lib.mp.gl.core.YoStage

class GlUiManager(val stage: YoStage) : v5.UiManager()
