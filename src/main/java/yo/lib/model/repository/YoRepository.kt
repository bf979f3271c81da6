/*
 * Gives the whole process one shared app-data repository instance.
 */
package yo.lib.model.repository

import yo.lib.model.appdata.AppdataRepository

object YoRepository {
    val appDataRepository = AppdataRepository()
}
