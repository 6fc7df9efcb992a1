package com.brivanix.zapya.util;

import java.util.List;

/**
 * Runs an action on users picked in a selection dialog; SelectConfirmListener hands the picked
 * users to its UserSelectListener.
 */
class UserActionExecutor {

    interface UserSelectListener {
        void onUsersSelected(List users);
    }
}
