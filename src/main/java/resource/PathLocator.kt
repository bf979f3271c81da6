/*
 * Locates an image by its file path.
 */
package resource

class PathLocator(val path: String) : ResourceLocator
