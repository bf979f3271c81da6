/*
 * The three store values the app can tell apart.
 */
package store

enum class Store {
    PLAY, AMAZON, HUAWEI
}
