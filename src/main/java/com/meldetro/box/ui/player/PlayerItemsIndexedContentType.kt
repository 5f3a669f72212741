/*
 * Returns null as the content type for every index; the list read is kept, so an out-of-range
 * index throws.
 */
package com.meldetro.box.ui.player

internal class PlayerItemsIndexedContentType(
    private val items: List<Any?>,
) : (Int) -> Any?
{
    
    override operator fun invoke(index: Int): Any? 
    {
        items[index]
        return null
    }
}
