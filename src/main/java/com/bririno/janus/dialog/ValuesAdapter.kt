/*
 * Supplies a plain list of strings to a combo box. Each string is both the item and its shown
 * name, and its position is its id.
 */
package com.bririno.janus.dialog

import android.content.Context
import com.bririno.janus.adapters.ComboAdapter
import kotlin.properties.Delegates

class ValuesAdapter() : ComboAdapter(){

    /**
     * Reading this throws until it is assigned, so an adapter made with the no-argument
     * constructor can't be used until values is set.
     */
    var values:List<String> by Delegates.notNull<List<String>>()

    constructor(values:List<String>, context: Context) : this() {
        this.values = values
        this.context = context
    }

    override fun getName(position: Int): String {
        return values[position]
    }

    override fun getItem(position: Int): Any {
        return values[position]
    }

    override fun getCount(): Int {
        return values.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong();
    }


}
