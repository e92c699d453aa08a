/*
 * Supplies a list of user categories to a combo box, showing each category's name and using its
 * position as the item id.
 */
package com.bririno.janus.adapters

import android.content.Context
import com.bririno.cashier.services.payment.response.UserCategoryDTO

class UserCategoryAdapter(val userCategories: List<UserCategoryDTO>, context: Context) : ComboAdapter()
{
    /**
     * Null for an empty list; otherwise it indexes with the inherited selected position, so that
     * position must stay within the list.
     */
    val selectedCategory: UserCategoryDTO?
        get() = if (userCategories.isEmpty()) null else userCategories[selected]

    init {
        this.context = context
    }

    override fun getCount(): Int {
        return userCategories.size
    }

    override fun getItem(position: Int): Any {
        return userCategories[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    public override fun getName(position: Int): String {
        return userCategories[position].name
    }

}
