/*
 * Sorts AuthUser values by lastLogInTime ascending using that field's own compareTo, so equal
 * times compare as 0.
 */
package cn.seldenia.legend.check_in.user_account_switch

import cn.seldenia.legend.htool.htool_model.AuthUser

/** Oldest login first. */
class AuthUserSortComparator : Comparator<AuthUser> {
    override fun compare(o1: AuthUser, o2: AuthUser): Int = o1.lastLogInTime.compareTo(o2.lastLogInTime)
}
