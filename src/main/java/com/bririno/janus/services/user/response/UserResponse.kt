/*
 * Response type for getUser: ResponseItem parameterized with UserItem.
 */
package com.bririno.janus.services.user.response

import com.bririno.janus.services.ResponseItem

class UserResponse : ResponseItem<UserItem>()
