/*
 * Builds the key for an index by passing the index and its list item to the given key function.
 */
package com.meldetro.box.ui.player

internal class PlayerItemsIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any
{
    
    override operator fun invoke(index: Int): Any 
    {
        return key(index, items[index])
    }
}
