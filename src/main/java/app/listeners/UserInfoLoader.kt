/*
 * Wraps the user-info request as a suspend function that returns the raw API result for the given
 * credentials.
 */
package app.listeners

import com.example.unitv.network.ApiService
import kotlinx.coroutines.CoroutineScope

class UserInfoLoader(
    private val service: ApiService,
    private val username: String,
    private val password: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
    service.getUserInfo(username, password)
}
