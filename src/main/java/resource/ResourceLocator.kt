package resource

/**
 * Where an image is: a file path or an Android resource.
 */
interface ResourceLocator
