/*
 * Locates an image as a resource id within given resources.
 */
package res

import android.content.res.Resources
import resource.ResourceLocator

class ResourceIdLocator(val resources: Resources, val resourceId: Int) : ResourceLocator
