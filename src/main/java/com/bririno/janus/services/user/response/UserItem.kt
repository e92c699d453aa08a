/*
 * Wraps a single User model object as a mutable property.
 */
package com.bririno.janus.services.user.response

import com.bririno.janus.model.User

class UserItem(var user: User)
