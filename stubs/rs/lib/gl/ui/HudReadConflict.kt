// Stand-in for the HUD's read-conflict rule between overlapping HUD texts.
package rs.lib.gl.ui

class HudReadConflict
