/*
 * Keeps the app's signed-in user as an Android account of the type named by R.string.ACCOUNT_TYPE,
 * with the default account's name persisted through a string preference. The account itself is
 * looked up by that name on demand and cached in activeAccount. Sign-in finds or creates the
 * account, makes it the default and sets the push alias. Removal deletes the account, then clears
 * the stored name, the cache and the alias. Per-user values go into the account's user data, keyed
 * by the KEY_USER_DATA constants.
 */
package com.briletro.jrgc.cfinance.auth

import android.accounts.Account
import android.accounts.AccountManager

import cn.jpush.android.api.JPushInterface

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.MyAppliciton
import com.meltavex.zhangfei.data.model.UserResponse
import com.briletro.jrgc.cfinance.DelegatesEx

object UserAccountManager {

    val KEY_USER_DATA_FREEZESTATUS = "freezeStatus"
    val KEY_USER_DATA_MOBILE = "mobile"
    val KEY_USER_DATA_NAME = "name"
    val KEY_USER_DATA_USERSTATUS = "userStatus"
    val KEY_USER_DATA_USERTOKEN = "userToken"
    val KEY_USER_DATA_VERIFYTOKEN = "verifyToken"
    val KEY_DEFAULT_ACCOUNT = "defaultAccount"
    val KEY_USER_DATA_UID = "uid"
    val KEY_USER_DATA_INIVTECODE = "invitationCode"


    /**
     * Cache only: getDefaultAccount overwrites it on every call, so a value set through
     * setActiveAccount lasts only until the next lookup.
     */
    private var activeAccount: Account? = null
    private val accountManager: AccountManager

    init {
        accountManager = AccountManager.get(MyAppliciton.instance)
    }


    /**
     * An empty name means no default account, since findAccountByUsername returns null for it.
     */
    var defaultAccountName: String by DelegatesEx.stringPreference(MyAppliciton.instance!!, KEY_DEFAULT_ACCOUNT, "")

    fun setActiveAccount(account: Account?) {
        activeAccount = account
    }

    fun getActiveAccount(): Account? {
        return activeAccount
    }

    private fun isAccountSelected(): Boolean {
        return getDefaultAccount() != null
    }

    /**
     * Re-resolves the account from the stored name and replaces the cache. It returns null when
     * the name is empty or no account of that name exists any more.
     */
    fun getDefaultAccount(): Account? {
        activeAccount = findAccountByUsername(defaultAccountName)
        return activeAccount
    }

    /**
     * A null account stores "", which clears the default; activeAccount is left untouched.
     */
    fun setDefaultAccount(account: Account?) {
        val name = account?.name ?: ""
        defaultAccountName = name
    }

    fun hasActiveAccount(): Boolean {
        return getDefaultAccount() != null
    }

    val activeAccountInfo: UserResponse.UserInfo
        get() = if (isAccountSelected()) loadAccountInfo(activeAccount) else UserResponse.UserInfo()

    private fun findOrCreateAccount(username: String?): Account {
        // Reuses an account with the same name; only otherwise is one added, with an empty
        // password and no extras.
        var account: Account? = findAccountByUsername(username)
        if (account == null) {
            val accountType = MyAppliciton.instance!!.getString(R.string.ACCOUNT_TYPE)
            account = Account(username, accountType)
            accountManager.addAccountExplicitly(account /* Account */, ""/* password */, null/* extra */)

        }
        activeAccount = account
        return account
    }

    /**
     * 登录
     */
    /*用户登录*/
    fun signIn(username: String?, user: UserResponse.UserInfo?): Boolean {
        var ret = false
        // A null user changes nothing and yields false.
        if (user != null) {
            val account = findOrCreateAccount(username)

            setDefaultAccount(account)

            updateAccountInfo(account, user)

            // The alias is the user id with hyphens removed, e.g. "ab-12" becomes "ab12".
            JPushInterface.setAlias(MyAppliciton.instance, user.id?.replace("-", ""), null)

            ret = true
        }
        return ret
    }

    private fun loadAccountInfo(account: Account?): UserResponse.UserInfo {

        // Only the id is filled, from the uid user data.
        val userInfo = UserResponse.UserInfo()
        userInfo.id = accountManager.getUserData(account, KEY_USER_DATA_UID)

        return userInfo
    }

    /**
     * 注册
     */
    fun register(username: String, user: UserResponse.UserInfo): Boolean {

        // user is non-null here, so signIn makes this account the default and the mobile write
        // below lands on it.
        val ret = signIn(username, user)

        updateValueByKey(KEY_USER_DATA_MOBILE, username)

        return ret
    }

    fun updateActiveAccountInfo(userProfile: UserResponse.UserInfo) {
        updateAccountInfo(activeAccount, userProfile)
    }

    private fun updateAccountInfo(account: Account?, info: UserResponse.UserInfo) {

    }

    /**
     * 更新保存的值
     */
    fun updateValueByKey(key: String, value: String) {
        // Skipped silently when there is no default account.
        if (hasActiveAccount()) {
            accountManager.setUserData(activeAccount, key, value)
        }
    }


    private fun findAccountByUsername(username: String?): Account? {
        // A null or empty name returns null without querying; otherwise the first account of the
        // app type with an exactly equal name wins.
        if (username != null && username.length > 0) {
            val accounts = accountManager.getAccountsByType(MyAppliciton.instance!!.getString(R.string.ACCOUNT_TYPE))
            val list = ArrayList<Account>()
            for (ac in accounts) {
                if (ac.name == username) {
                    list.add(ac)
                }
            }
            for (account in list) {
                return account
            }
        }
        return null
    }

    fun logoutByName(username: String) {
        removeAccount(findAccountByUsername(username))
    }

    /**
     * 退出登录
     */
    fun logoutByDefaultAccount() {
        removeAccount(getDefaultAccount())
    }


    private fun removeAccount(account: Account?) {
        if (account != null) {
            accountManager.removeAccount(account, null, null)
            // The stored default name is cleared whenever any account is removed, even one other
            // than the default, as through logoutByName.
            defaultAccountName = ""
            activeAccount = null
            //解除极光推送的注册
            JPushInterface.setAlias(MyAppliciton.instance, "", null)

        }
    }
}
