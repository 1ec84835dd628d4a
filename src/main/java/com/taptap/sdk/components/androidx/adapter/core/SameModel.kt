/*
 * Lets list items compare themselves for diffing: identity by uniqueId, content by equals, and no
 * change payload unless an implementer overrides it.
 */
package com.taptap.sdk.components.androidx.adapter.core

interface SameModel {
    /**
     * 唯一id
     *
     * 主要用来比对数据是否一个
     */
    var uniqueId: String

    /**
     * 内容是否相同
     */
    fun <T : SameModel> isContentTheSameAs(model: T): Boolean {
        return this == model
    }

    /**
     * 是不是同一条数据
     */
    fun <T : SameModel> isSameModelAs(model: T): Boolean {
        return uniqueId == model.uniqueId
    }

    fun <T : SameModel> getChangePayload(newItem: T): Any? {
        return null
    }
}
