/*
 * Item click on the cookbook list. It opens DetailsCookBookActivity with the tapped Cookbook in a
 * Bundle under "cook_book".
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class CookBookActivity$1 implements AdapterView.OnItemClickListener
{

    CookBookActivity$1(CookBookActivity cookbookactivity)
    {
    	activity = cookbookactivity;
    }

	final CookBookActivity activity;
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        Intent intent = new Intent(activity.activity, DetailsCookBookActivity.class);
        Bundle bundle = new Bundle();
        // The click position is used as an index into cookbooks, matching the adapter, which maps
        // each position straight to the same list.
        bundle.putSerializable("cook_book", (Serializable)activity.cookbooks.get(i));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
