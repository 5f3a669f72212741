package com.meldetro.box

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : Lambda<Any>(
    arity = 1
), Function1<Int, Any> {
    /**
     * Maps an index to its item's content type; an index outside items throws.
     */
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
