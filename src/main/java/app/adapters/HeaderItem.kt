/*
 * Holds one title; data-class equality and hashing compare only that title.
 */
package app.adapters

data class HeaderItem(val title: String)
