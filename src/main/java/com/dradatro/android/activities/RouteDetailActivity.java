package com.dradatro.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.routes.RouteTags;

/**
 * A route that the route search opens, as its trace stored it: its name and the labels of its
 * tags. The intent names it by its server id.
 */
public class RouteDetailActivity extends DradatroFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);

		Cursor c = getContentResolver().query(DradatroContentProvider.routesUri, new String[] { "name", "tags" }, "globalRouteId=?",
				new String[] { getIntent().getStringExtra("RouteDetailActivity:routeServerId") }, null);
		if (c != null && c.moveToFirst())
		{
			((TextView) findViewById(R.id.activity_route_detail_name)).setText(c.getString(0));
			StringBuilder labels = new StringBuilder();
			for (String tag : TextUtils.split(String.valueOf(c.getString(1)), ","))
			{
				// Names RouteTags does not know are left out.
				Integer label = RouteTags.TAGS_BY_NAME.get(tag);
				if (label != null)
				{
					labels.append(labels.length() > 0 ? ", " : "").append(getString(label));
				}
			}
			((TextView) findViewById(R.id.activity_route_detail_tags)).setText(labels);
		}
		CursorHelper.closeCursor(c);
	}
}
