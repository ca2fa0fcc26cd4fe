package com.ralranix.agri.account

import android.content.Context
import com.ralranix.agri.common.utils.GsonFactory
import com.xa.xdk.common.Res

/**
 * The account of this app: the signed-in user and team, kept in the app's preferences so that
 * they outlive the process, and whether a sign-in is running.
 */
class AccountManager private constructor() {

    @Volatile
    private var logging = false
    private var cachedUser: User? = null
    private var cachedTeam: Team? = null

    /**
     * The signed-in user; an empty user (no guid, no token) when nobody is signed in.
     */
    val user: User
        get() = cachedUser ?: (load(KEY_USER, User::class.java) ?: User()).also { cachedUser = it }

    val myTeam: Team
        get() = cachedTeam ?: (load(KEY_TEAM, Team::class.java) ?: Team()).also { cachedTeam = it }

    val isLogin: Boolean
        get() = user.accessToken.isNotEmpty()

    fun isLogging(): Boolean = logging

    fun setLogging(logging: Boolean) {
        this.logging = logging
    }

    fun login(user: User) {
        cachedUser = user
        save(KEY_USER, user)
    }

    fun logout(context: Context) {
        cachedUser = User()
        cachedTeam = Team()
        prefs(context).edit().clear().apply()
    }

    private fun prefs(context: Context = Res.getContext()) =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    private fun save(key: String, value: Any) {
        prefs().edit().putString(key, GsonFactory.getGson().toJson(value)).apply()
    }

    private fun <T> load(key: String, type: Class<T>): T? {
        val json = prefs().getString(key, null) ?: return null
        return try {
            GsonFactory.getGson().fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val PREF_NAME = "account"
        private const val KEY_USER = "user"
        private const val KEY_TEAM = "team"

        @JvmField
        val instance: AccountManager = AccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = instance
    }
}
