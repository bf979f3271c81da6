// Stand-in for the Android font manager of a GL renderer.
package l6

import androidgl.AndroidRenderer

class AndroidFontManager(val renderer: AndroidRenderer) : c6.FontManager()
