/*
 * Receives a row click or long click as its Seller.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.view.View;

import app.model.Seller;

public interface SellerClickListener {
    void onSellerClick(View view, Seller seller, boolean longClick);
}
