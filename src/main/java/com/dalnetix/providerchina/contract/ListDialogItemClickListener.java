/*
 * Single-method callback interface that receives an int position and an Object item.
 */
package com.dalnetix.providerchina.contract;

public interface ListDialogItemClickListener {
    void onItemClick(int position, Object item);
}
