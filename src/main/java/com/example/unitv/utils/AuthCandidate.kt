/*
 * Holds one login candidate: server address, credentials and a rank.
 */
package com.example.unitv.utils

data class AuthCandidate(val id: String, val name: String, val baseUrl: String, val username: String, val password: String, val rank: Int) {
    val url get() = baseUrl
}
